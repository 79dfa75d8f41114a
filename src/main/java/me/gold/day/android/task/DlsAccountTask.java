/*
 * Looks up the adviser on a background thread, between a blocking loading dialog and result
 * handling on the main thread. The static isRunning flag, shared by all instances, lets callers
 * see that a lookup is in progress.
 */
package me.gold.day.android.task;

import android.os.AsyncTask;

import cn.gold.day.entity.response.CommonResponse;
import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.entity.ServiceNumber;
import me.gold.day.android.service.AccountService;

/**
 * After a Dalian account is opened: asks the account server for the user's investment adviser and opens
 * the adviser's QQ chat, ending the flow.
 */
public class DlsAccountTask extends AsyncTask<Void, Void, CommonResponse<ServiceNumber>> {

    /** True from onPreExecute until the task ends. */
    public static boolean isRunning = false;

    private BaseActivity activity;

    public DlsAccountTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        isRunning = true;
        activity.showNetLoadingProgressDialog("请稍候.....");
    }

    @Override
    protected CommonResponse<ServiceNumber> doInBackground(Void... params) {
        return new AccountService(activity).getInvestmentAdviser();
    }

    @Override
    protected void onPostExecute(CommonResponse<ServiceNumber> result) {
        isRunning = false;
        activity.hideNetLoadingProgressDialog();
        // Success needs an answer with success set and adviser data; the QQ chat then opens before
        // the screen finishes.
        if (result != null && result.isSuccess() && result.getData() != null) {
            activity.openQqService(result.getData().getNumber());
            activity.doMyfinish();
        } else {
            // A null result means the request or the parsing failed; otherwise the server's
            // errorInfo is shown.
            activity.showCusToast(result == null ? "获取投资顾问失败，请稍后再试" : result.getErrorInfo());
        }
    }
}
