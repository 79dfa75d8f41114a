/*
 * FirstLinkSpan bound to the second agreement's page and title; the Dalian test taps it and
 * expects that page's URL.
 */
package me.gold.day.android.ui;

import android.app.Activity;

/**
 * The second agreement named in R.string.account_rule_text_dls; opens its page.
 */
public class SecondLinkSpan extends FirstLinkSpan {

    public SecondLinkSpan(Activity activity) {
        super(activity, "http://mobile.tradeportal.example/openAccount/dl/agreement2", "风险揭示书");
    }
}
