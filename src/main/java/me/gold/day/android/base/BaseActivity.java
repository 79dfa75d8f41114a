/*
 * Shared behaviour for the app's screens: short messages, one reusable blocking loading dialog,
 * and opening a QQ chat either by number or by the account-opening service's configured number.
 */
package me.gold.day.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import me.gold.day.android.data.ServiceNumberManager;
import me.gold.day.android.entity.ServiceNumber;

/**
 * The app's screens: title, toasts, one loading dialog, and the QQ chat they open.
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	public void setAppCommonTitle(String title) {
		setTitle(title);
	}

	public void showCusToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showNetLoadingProgressDialog(String message) {
		// The dialog is made once and then reused, so repeated calls never stack dialogs; because
		// it is not cancelable, the user can't dismiss it while a request runs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void hideNetLoadingProgressDialog() {
		// Does nothing when no dialog has been made yet.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void doMyfinish() {
		finish();
	}

	public void openQqService(String qqNum) {
		try {
			// A blank number silently does nothing.
			if (null == qqNum || qqNum.trim().length() == 0) {
				return;
			}
			// The trimmed number is placed into QQ's chat URI scheme.
			qqNum = "mqqwpa://im/chat?chat_type=wpa&uin={qq}".replace("{qq}",
					qqNum.trim());
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(qqNum));
			startActivity(intent);
		} catch (Exception e) {
			// Reached when starting the intent fails, for example when no installed app handles
			// the scheme.
			showCusToast("请安装最新版QQ！");
			e.printStackTrace();
		}
	}

	/** The QQ chat of the account-opening service (type 3). */
	public void openAccountServiceQq() {
		ServiceNumber number = ServiceNumberManager.getInstance().getServiceNumber(3);
		if (number != null) {
			openQqService(number.getNumber());
		} else {
			showCusToast("客服不在线！");
		}
	}
}
