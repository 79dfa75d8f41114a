/*
 * Answers the login prompt shown by PersonalChooseExchangeActivity.
 */
package me.gold.day.android.ui;

import android.content.Intent;

import me.gold.day.android.tools.DialogUtils;

/**
 * 登录 opens the login screen for a result with the prompt's request code; 取消 closes the chooser.
 */
public class LoginPromptListener implements DialogUtils.PromptListener {

    private PersonalChooseExchangeActivity activity;

    public LoginPromptListener(PersonalChooseExchangeActivity activity) {
        this.activity = activity;
    }

    public void onConfirm(int requestCode) {
        // The request code comes back to that activity's onActivityResult, with LoginActivity's
        // RESULT_OK on success.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    public void onCancel(int requestCode) {
        // The request code is ignored here: any cancel ends the chooser.
        activity.doMyfinish();
    }
}
