/*
 * Click handler for the help dialog's problem entry: closes the dialog, then opens the
 * common-problems page in WebActivity.
 */
package me.gold.day.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Help dialog: the common problems page.
 */
public class ProblemClickListener implements View.OnClickListener {

    private Activity activity;
    private Dialog dialog;

    public ProblemClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Dismissed first so the dialog is not left over the screen when the page returns.
        dialog.dismiss();
        WebActivity.open(activity, "http://mobile.tradeportal.example/openAccount/dl/problem", "常见问题");
    }
}
