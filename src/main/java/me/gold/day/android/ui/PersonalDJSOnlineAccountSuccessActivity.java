/*
 * Final screen of the account form: it shows the account number received in the "accountNumber"
 * extra. Depending on the "isInvestmentAdviser" setting, the button either starts DlsAccountTask
 * or calls openAccountServiceQq. doMyfinish is overridden to set RESULT_OK before finishing, so
 * the apply screen and then the first form each close when this screen ends that way.
 */
package me.gold.day.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.gold.day.config.AppConfig;
import cn.gold.day.res.R;
import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.function.p2pmessage.SessionHelper;
import me.gold.day.android.task.DlsAccountTask;

public class PersonalDJSOnlineAccountSuccessActivity extends BaseActivity implements View.OnClickListener {
	
	private PersonalDJSOnlineAccountSuccessActivity activity;
	private Button nextButton;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_account_success_dls);
		activity = this;
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_account_next){
			// The setting defaults to true when it has never been stored.
			if (AppConfig.getInstance(activity).getBoolean("isInvestmentAdviser", true)) {
				// The static isRunning flag keeps a second task from starting. While one is
				// running, a tap only shows the wait dialog. The success flag in SessionHelper is
				// set before the task is started.
				if(!DlsAccountTask.isRunning){
					SessionHelper.setDLSAccountSuccess(true);
					new DlsAccountTask(activity).execute(new Void[0]);
				} else {
					activity.showNetLoadingProgressDialog("请稍候.....");
				}
			} else {
				openAccountServiceQq();
			}
		}
	}
	public void initViews(){
		nextButton = (Button) findViewById(R.id.btn_account_next);
		if(nextButton != null){
			nextButton.setOnClickListener(this);
		}
		String accountNum = getIntent().getStringExtra("accountNumber");
		TextView textViewAccount = (TextView) findViewById(R.id.user_trading_account);
		// With no account number in the extra, the view keeps its layout text.
		if(!TextUtils.isEmpty(accountNum) && textViewAccount != null){
			textViewAccount.setText(accountNum);
		}
	}

	@Override
	public void doMyfinish() {
		// The RESULT_OK set here is what makes the apply screen finish in its onActivityResult.
		setResult(RESULT_OK);
		finish();
	}
	
}
