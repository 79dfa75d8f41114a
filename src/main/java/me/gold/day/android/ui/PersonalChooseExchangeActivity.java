/*
 * Shows the choice of exchanges for opening a live account and routes each tap either to a web
 * page or to a native form screen. The "source" extra received here is forwarded to the form
 * screens. When the user is not logged in, the choice list is hidden and a login prompt is shown
 * with request code REQUEST_LOGIN. onActivityResult reveals the list only when that request
 * returns RESULT_OK, and closes the screen in every other case.
 */
package me.gold.day.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.gold.day.dao.UserSessionDao;
import cn.gold.day.res.R;
import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.tools.DialogUtils;
import me.gold.day.android.ui.liveroom.util.SourceParamUtils;
import me.gold.day.android.ui.register.ChooseFileWebActivity;

/*******************************************************************************
 * <p>
 * 总共选择了几种交易所的选择
 * </p>
 ******************************************************************************/
public class PersonalChooseExchangeActivity extends BaseActivity {

	public static final String TAG = "PersonalChooseExchangeActivity";

	public static final int REQUEST_LOGIN = 100;

	private Context context;

	private String source;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_exchanges);
		context = this;
		// May be null; it is read once here, and the form branches below pass it through
		// valueOrDefault so that they always send a non-null value, "" when it is absent.
		source = getIntent().getStringExtra("source");
		initTitle();
		UserSessionDao userSessionDao = new UserSessionDao(context);
		if (!userSessionDao.isLoggedIn()) {
			// INVISIBLE hides the list but keeps its layout space; only a successful login result
			// in onActivityResult shows it again.
			findViewById(R.id.lin_exchanges).setVisibility(View.INVISIBLE);
			Dialog dialog = DialogUtils.createPromptDialog(context, "实盘开户请先登录!",
					REQUEST_LOGIN, new LoginPromptListener(this));
			// With outside taps disabled, the prompt can only be closed through its own buttons
			// and LoginPromptListener.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public void initTitle() {
		setAppCommonTitle("在线开户");
	}

	/**
	 * Dispatches on the tapped view's id, and ids not listed here do nothing. The first two
	 * entries open a page with "url" and "title" extras, while the last three open native forms
	 * that carry the "source" extra.
	 */
	public void myClick(View view) {
		int id = view.getId();
		if (id == R.id.account_tiangui) {
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", "http://www.tradeportal.example/openaccount.jsp");
			intent.putExtra("title", context.getResources().getString(R.string.account_online));
			startActivity(intent);
		} else if (id == R.id.account_dalian_guijinshu) {//大连贵金属
			Intent intent = new Intent();
			intent.setClass(context, ChooseFileWebActivity.class);
			intent.putExtra("url", "http://rct.dlpmec.cn:16936/SelfOpenAccount/toAssessment.action?memberNo=100");
			intent.putExtra("title", context.getResources().getString(R.string.account_online));
			startActivity(intent);
		} else if (id == R.id.account_ningbo) {// 宁波
			Intent intent = new Intent();
			intent.setClass(context, PersonalYSSOnlineAccountActivity.class);
			intent.putExtra("source",SourceParamUtils.valueOrDefault(source,""));
			startActivity(intent);
		} else if (id == R.id.account_dalian) {// 大连
			Intent intent = new Intent();
			intent.setClass(context, PersonalDJSOnlineAccountActivity.class);
			intent.putExtra("source", SourceParamUtils.valueOrDefault(source,""));
			startActivity(intent);
		} else if (id == R.id.account_qindao) {//青岛
			Intent intent = new Intent();
			intent.setClass(context, PersonalQDXHSOnlineAccountActivity.class);
			intent.putExtra("source", SourceParamUtils.valueOrDefault(source,""));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome finishes the screen, whether it is a cancelled login or a different
		// request code. For example, backing out of the login screen returns RESULT_CANCELED, so
		// doMyfinish runs.
		if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN) {
			findViewById(R.id.lin_exchanges).setVisibility(View.VISIBLE);
		} else { 
			doMyfinish();
		}
	}
}
