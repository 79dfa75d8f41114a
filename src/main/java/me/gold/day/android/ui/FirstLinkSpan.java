/*
 * Makes agreement text clickable; a click hands the span's URL and title to WebActivity.open.
 */
package me.gold.day.android.ui;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The first agreement named in R.string.account_rule_text_dls; opens its page.
 */
public class FirstLinkSpan extends ClickableSpan {

    private Activity activity;
    private String url;
    private String title;

    public FirstLinkSpan(Activity activity) {
        // By default the span links to the customer account-opening agreement.
        this(activity, "http://mobile.tradeportal.example/openAccount/dl/agreement1", "客户开户协议");
    }

    /**
     * Subclasses can pass another agreement's URL and title through this constructor.
     */
    protected FirstLinkSpan(Activity activity, String url, String title) {
        this.activity = activity;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        WebActivity.open(activity, url, title);
    }
}
