/*
 * Last Qingdao screen: its one button calls doMyfinish, which sets RESULT_OK before finishing, so
 * the waiting apply screen, and through it step one, close as well.
 */
package me.gold.day.android.ui;

import android.os.Bundle;
import android.view.View;

import cn.gold.day.res.R;
import me.gold.day.android.base.BaseActivity;

/**
 * The Qingdao application was submitted; the button ends the flow with RESULT_OK.
 */
public class PersonalQDXHSOnlineAccountSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_success_qds);
        findViewById(R.id.btn_account_next).setOnClickListener(this);
    }

    public void onClick(View v) {
        doMyfinish();
    }

    @Override
    public void doMyfinish() {
        // Set before finish so the result reaches the caller's onActivityResult.
        setResult(RESULT_OK);
        finish();
    }
}
