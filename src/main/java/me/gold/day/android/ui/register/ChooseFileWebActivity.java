/*
 * Adds file picking to WebActivity: when the page asks for a file, the WebChromeClient keeps the
 * page's callback and starts the chooser intent the WebView supplies, and onActivityResult hands
 * the picked Uri, or null, back to that callback. The filePathCallback field links the two steps,
 * so an answer is sent only while one is pending.
 */
package me.gold.day.android.ui.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import me.gold.day.android.ui.WebActivity;

/**
 * A web page that may pick a file (an input of type file); the chosen file goes back to the page.
 */
public class ChooseFileWebActivity extends WebActivity {

    public static final int REQUEST_CHOOSE_FILE = 1;

    /**
     * Set by onShowFileChooser and cleared after its single answer.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The chrome client is attached after super.onCreate, since webView exists only from then
        // on.
        super.onCreate(savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                filePathCallback = callback;
                startActivityForResult(params.createIntent(), REQUEST_CHOOSE_FILE);
                // Returning true tells the WebView that this screen will answer the callback.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_FILE && filePathCallback != null) {
            // A cancelled chooser hands back null.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
            // Cleared so a repeated result for the same request code is not sent to an already
            // answered callback.
            filePathCallback = null;
        }
    }
}
