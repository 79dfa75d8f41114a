/*
 * Builds a confirm-or-cancel prompt that reports the user's choice, together with the caller's
 * request code, to a PromptListener.
 */
package me.gold.day.android.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /** Told which button of a prompt was chosen, with the prompt's request code. */
    public interface PromptListener {
        void onConfirm(int requestCode);

        void onCancel(int requestCode);
    }

    /**
     * Builds, unshown, a prompt with 登录 and 取消; backing out of it counts as 取消.
     */
    public static Dialog createPromptDialog(Context context, String message, final int requestCode,
            final PromptListener listener) {
        // One handler serves both buttons: the positive button confirms and any other cancels. The
        // listener must not be null.
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onConfirm(requestCode);
                } else {
                    listener.onCancel(requestCode);
                }
            }
        };
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("登录", buttons)
                .setNegativeButton("取消", buttons).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(requestCode);
                    }
                }).create();
    }
}
