/*
 * First step of an account form: it collects name, phone, ID number and email and checks them. The
 * values go into the params Bundle under the keys in editTextKeys, and the apply screen is started
 * for a result with REQUEST_CODE_APPLY. When that screen reports RESULT_OK, this one finishes too,
 * so the flow closes from the last screen backwards. A question icon opens a help dialog built by
 * showProblemDialog.
 */
package me.gold.day.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gold.day.res.R;
import cn.gold.day.util.ScreenUtils;
import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.tools.PageStatistics;
import me.gold.day.android.ui.liveroom.util.PhoneValidator;

public class PersonalDJSOnlineAccountActivity extends BaseActivity implements View.OnClickListener {

    PersonalDJSOnlineAccountActivity activity;
    /**
     * Parallel to editTextKeys: the view at index i is stored under the key at index i. Both
     * arrays must keep the same order and length.
     */
    private int[] editTextIds = {R.id.edit_user_name, R.id.edit_phone_number, R.id.edit_person_number,
        R.id.edit_email};
    private String[] editTextKeys = {"name", "phone", "papersName", "email"};
    private Button nextButton;
    /**
     * Reused across taps. Values written by an earlier attempt stay until they are overwritten,
     * and the whole bundle becomes the next screen's extras.
     */
    private Bundle params = new Bundle();
    public static final int REQUEST_CODE_APPLY = 3;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_dls);
        activity = this;
        String source = getIntent().getStringExtra("source");
        // The key is only stored when non-empty, so later screens see it as absent rather than as
        // an empty string.
        if (!TextUtils.isEmpty(source)) {
            this.params.putString("source", source);
        }
        initViews();
        PageStatistics.onEvent(activity, "1016");
    }

    public void initViews() {
        nextButton = (Button) findViewById(R.id.btn_account_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageView problemView = (ImageView) findViewById(R.id.img_account_question);
        if (problemView != null) {
            problemView.setOnClickListener(new ProblemImageClickListener(this));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the apply screen means the later steps finished, so this form is closed
        // as well. Any other result leaves it open for editing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_APPLY) {
            finish();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        boolean canGo = true;
        if (id == R.id.btn_account_next) {
            // Walks the fields in array order and stops at the first empty or malformed one; canGo
            // records whether the walk reached the end. A field whose view is not found is skipped
            // without counting as an error.
            int i = 0;
            do
            {
                if (i >= editTextIds.length) {
                    break;
                }
                EditText editText = (EditText) findViewById(editTextIds[i]);
                if (editText != null) {
                    String text = editText.getText().toString();
                    // The text is not trimmed here, so a field holding only spaces passes this
                    // check.
                    if (TextUtils.isEmpty(text)) {
                        canGo = false;
                        showCusToast("请填写完整信息！");
                        break;
                    } 
                    // Only the phone field gets a format check; every other field only has to be
                    // non-empty.
                    if (R.id.edit_phone_number == editTextIds[i] && !(PhoneValidator.isMobileNumber(text))) {
                        showCusToast("手机号码格式不正确！");
                        canGo = false;
                        break;
                    } 
 
                    this.params.putString(editTextKeys[i], text);
                }
                i++;
            } while (true);
            if (canGo) {
                Intent intent = new Intent();
                // Every collected key goes forward, plus "source" if one was received.
                intent.putExtras(params);
                intent.setClass(activity, PersonalDJSOnlineAccountApplyActivity.class);
                activity.startActivityForResult(intent, REQUEST_CODE_APPLY);
            }
        } 
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds, wires and shows the help dialog, and returns it already showing. Each option's
     * listener receives this activity and the dialog. Views the layout lacks are simply left
     * unwired.
     */
    public Dialog showProblemDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.dialog_Translucent_NoTitle);
        dialog.setContentView(R.layout.dialog_account_problem);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 80% of the screen width, e.g. 864 px on a 1080 px screen.
        lp.width = (int)(ScreenUtils.getScreenWidth(activity )* 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView onlineService = (TextView)dialog.findViewById(R.id.tv_qq_online);
        TextView problem = (TextView)dialog.findViewById(R.id.tv_problem);
        TextView giveUp = (TextView)dialog.findViewById(R.id.tv_giveup);

        if (null != onlineService) {
            onlineService.setOnClickListener(new QqOnlineClickListener(this, dialog));
        }

        if (null != problem) {
            problem.setOnClickListener(new ProblemClickListener(this, dialog));
        }

        if (null != giveUp) {
            giveUp.setOnClickListener(new GiveUpClickListener(this, dialog));
        }

        // Both an outside tap and the back key dismiss the dialog without any option being chosen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
    
}
