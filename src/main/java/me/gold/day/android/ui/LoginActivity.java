/*
 * Checks the phone and password fields, then logs in off the main thread with LoginTask. A
 * successful answer's data is stored as the session token along with the phone, and RESULT_OK goes
 * back to the screen that started the login, such as the exchange chooser through
 * LoginPromptListener.
 */
package me.gold.day.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.gold.day.dao.UserSessionDao;
import cn.gold.day.entity.response.CommonResponse;
import cn.gold.day.res.R;
import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.service.AccountService;
import me.gold.day.android.ui.liveroom.util.PhoneValidator;

/**
 * Signs in with phone and password; on success the session is kept and the screen ends with RESULT_OK.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneText;
    private EditText passwordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneText = (EditText) findViewById(R.id.edit_phone_number);
        passwordText = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    public void onClick(View v) {
        // The phone is trimmed, but the password is sent exactly as typed, spaces included.
        String phone = phoneText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // Empty fields are reported before the phone format is checked.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            showCusToast("请填写完整信息！");
        } else if (!PhoneValidator.isMobileNumber(phone)) {
            showCusToast("手机号码格式不正确！");
        } else {
            new LoginTask().execute(phone, password);
        }
    }

    class LoginTask extends AsyncTask<String, Void, CommonResponse<String>> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
         * the main thread.
         */
        private String phone;

        @Override
        protected void onPreExecute() {
            // The blocking dialog also keeps the login button from being pressed again while the
            // request runs.
            showNetLoadingProgressDialog("正在登录....");
        }

        @Override
        protected CommonResponse<String> doInBackground(String... params) {
            phone = params[0];
            return new AccountService(LoginActivity.this).login(phone, params[1]);
        }

        @Override
        protected void onPostExecute(CommonResponse<String> result) {
            hideNetLoadingProgressDialog();
            // Null means the network call or the parsing failed, as opposed to a refusal, which
            // carries errorInfo.
            if (result == null) {
                showCusToast("登录失败，请稍后再试");
            } else if (result.isSuccess()) {
                new UserSessionDao(LoginActivity.this).saveSession(result.getData(), phone);
                setResult(RESULT_OK);
                finish();
            } else {
                showCusToast(result.getErrorInfo());
            }
        }
    }
}
