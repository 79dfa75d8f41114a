/*
 * Hosts a WebView built in code and loads the extras url and title into it; subclasses either set
 * those extras before super.onCreate or adjust webView after it.
 */
package me.gold.day.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.gold.day.android.base.BaseActivity;

/**
 * Shows the page of extra "url" under the title of extra "title"; links open inside it.
 */
public class WebActivity extends BaseActivity {

    /**
     * Protected so subclasses can add a chrome client and tests can read the last loaded URL.
     */
    protected WebView webView;

    /**
     * Shortcut used by the help and agreement links to start this screen with both extras.
     */
    public static void open(Context context, String url, String title) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setAppCommonTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
