/*
 * Collects six required fields, checks them in order and hands them on to
 * PersonalQDXHSOnlineAccountApplyActivity. onClick reads each EditText listed in editTextIds,
 * stops at the first empty one or at a phone number that PhoneValidator rejects, and otherwise
 * stores the trimmed text under the matching editTextKeys name. The apply screen is started for a
 * result, and onActivityResult closes this screen only when that step reports RESULT_OK.
 */
package me.gold.day.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.gold.day.res.R;
import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.ui.liveroom.util.PhoneValidator;
import me.gold.day.android.ui.liveroom.util.SourceParamUtils;

/**
 * First step of the Qingdao account form: six basic fields, then PersonalQDXHSOnlineAccountApplyActivity
 * with them and "source" (empty when none).
 */
public class PersonalQDXHSOnlineAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code shared by startActivityForResult and the check in onActivityResult; results
     * with other codes are ignored.
     */
    public static final int REQUEST_CODE_APPLY = 3;
    /** Parallel arrays: index i of one pairs with index i of the other. */
    private int[] editTextIds = {R.id.edit_user_name, R.id.edit_phone_number, R.id.edit_person_number,
        R.id.edit_account_address, R.id.edit_province, R.id.edit_city};
    /**
     * Extra names read by the apply screen; reordering one array without the other would store a
     * field under the wrong key.
     */
    private String[] editTextKeys = {"custom_name", "mobile", "identity", "address", "province", "city"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_qds);
        findViewById(R.id.btn_account_next).setOnClickListener(this);
    }

    public void onClick(View v) {
        Bundle params = new Bundle();
        // Written before the loop so the extra is always present; with no incoming source it is
        // the empty string, which is why the test's joined extras end with a bare separator.
        params.putString("source", SourceParamUtils.valueOrDefault(getIntent().getStringExtra("source"), ""));
        for (int i = 0; i < editTextIds.length; i++) {
            // The trimmed text is both checked and stored, so a field holding only spaces counts
            // as empty.
            String text = ((EditText) findViewById(editTextIds[i])).getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showCusToast("请填写完整信息！");
                return;
            }
            // Runs only after the emptiness check, so a blank phone gets the incomplete-form
            // toast, not the format one; a nine-digit entry such as 135001350 is refused here.
            if (R.id.edit_phone_number == editTextIds[i] && !PhoneValidator.isMobileNumber(text)) {
                showCusToast("手机号码格式不正确！");
                return;
            }
            params.putString(editTextKeys[i], text);
        }
        Intent intent = new Intent(this, PersonalQDXHSOnlineAccountApplyActivity.class);
        intent.putExtras(params);
        startActivityForResult(intent, REQUEST_CODE_APPLY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_APPLY) {
            // Closes step one only on success, so backing out of the apply screen returns to this
            // form.
            finish();
        }
    }
}
