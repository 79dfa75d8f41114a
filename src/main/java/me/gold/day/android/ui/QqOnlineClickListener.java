package me.gold.day.android.ui;

import android.app.Dialog;
import android.view.View;

import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.data.ServiceNumberManager;
import me.gold.day.android.entity.ServiceNumber;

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
        dialog.dismiss();
        ServiceNumber number = ServiceNumberManager.getInstance().getServiceNumber(3);
        if (number != null) {
            activity.openQqService(number.getNumber());
        } else {
            activity.showCusToast("客服不在线！");
        }
    }
}
