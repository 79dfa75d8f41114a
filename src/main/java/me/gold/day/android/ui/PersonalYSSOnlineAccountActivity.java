/*
 * Builds the Ningbo page URL from AppConfig and the incoming source, then lets WebActivity show
 * it.
 */
package me.gold.day.android.ui;

import android.net.Uri;
import android.os.Bundle;

import cn.gold.day.config.AppConfig;
import cn.gold.day.res.R;

/**
 * The Ningbo (宁波) account-opening page of the account server.
 */
public class PersonalYSSOnlineAccountActivity extends WebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String url = "http://mobile.tradeportal.example/openAccount/nb/index?sourceId={sourceId}&market={market}&source={source}";
        String source = getIntent().getStringExtra("source");
        AppConfig config = AppConfig.getInstance(this);
        // The extras must be written before super.onCreate, since WebActivity reads url and title
        // there; each value is Uri.encode-d and a missing source becomes empty, so a source of "ad
        // 1" ends up as ad%201.
        getIntent().putExtra("url", url.replace("{sourceId}", Uri.encode(String.valueOf(config.getSourceId())))
                .replace("{market}", Uri.encode(config.getMarket())).replace("{source}", source == null ? "" : Uri.encode(source)));
        getIntent().putExtra("title", getString(R.string.account_online));
        super.onCreate(savedInstanceState);
    }
}
