/*
 * Closes the help dialog and ends the screen when the user gives up.
 */
package me.gold.day.android.ui;

import android.app.Dialog;
import android.view.View;

import me.gold.day.android.base.BaseActivity;

/**
 * Help dialog: give up, closing the first step.
 */
public class GiveUpClickListener implements View.OnClickListener {

    private BaseActivity activity;
    private Dialog dialog;

    public GiveUpClickListener(BaseActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Dismissing first keeps the dialog from outliving the finishing activity's window.
        dialog.dismiss();
        activity.doMyfinish();
    }
}
