/*
 * Click handler for the help dialog's chat entry: closes the dialog, then asks the activity to
 * open the account-opening service chat through openAccountServiceQq.
 */
package me.gold.day.android.ui;

import android.app.Dialog;
import android.view.View;

import me.gold.day.android.base.BaseActivity;

/**
 * Help dialog: the QQ chat of the account-opening service (type 3).
 */
public class QqOnlineClickListener implements View.OnClickListener {

    private BaseActivity activity;
    private Dialog dialog;

    public QqOnlineClickListener(BaseActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Dismissed first so the dialog is gone when the user comes back from the chat.
        dialog.dismiss();
        activity.openAccountServiceQq();
    }
}
