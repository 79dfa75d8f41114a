/*
 * Tests the exchange chooser: a logged-out user is prompted and signed in through LoginActivity,
 * cancelling closes the chooser, each row opens its own screen with the right extras, the Ningbo
 * page gets an encoded URL, and ChooseFileWebActivity passes chosen files back to the page.
 * Results between screens are delivered by hand with receiveResult, so each test drives its own
 * hand-offs.
 */
package me.gold.day.android.ui;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.gold.day.res.R;
import me.gold.day.android.ui.register.ChooseFileWebActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest extends AppTestSupport {

    @Test
    public void loggedOutUserLogsInThenSeesTheList() throws Exception {
        PersonalChooseExchangeActivity chooser = buildActivity(PersonalChooseExchangeActivity.class).setup().get();
        // Without a session the list stays hidden and a login prompt is the latest alert dialog.
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.lin_exchanges).getVisibility());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实盘开户请先登录!", shadowOf(prompt).getMessage().toString());
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button must start LoginActivity for a result with REQUEST_LOGIN; that
        // request is later replayed into the chooser.
        IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(PersonalChooseExchangeActivity.REQUEST_LOGIN, request.requestCode);

        LoginActivity login = buildActivity(LoginActivity.class, request.intent).setup().get();
        // 12345678901 has eleven digits but a 2 after the leading 1, so the phone-format toast is
        // expected even with a password present.
        type(login, R.id.edit_phone_number, "12345678901");
        type(login, R.id.edit_password, "secret");
        click(login.findViewById(R.id.btn_login));
        assertEquals("手机号码格式不正确！", toast());
        type(login, R.id.edit_phone_number, "13800138000");
        // A valid phone with an empty password is expected to give the incomplete-form toast.
        type(login, R.id.edit_password, "");
        click(login.findViewById(R.id.btn_login));
        assertEquals("请填写完整信息！", toast());
        type(login, R.id.edit_password, "secret");
        click(login.findViewById(R.id.btn_login));
        // Login goes to the server in the background, so the test waits for the screen to finish
        // instead of checking at once.
        waitFor(login::isFinishing);
        assertEquals(RESULT_OK, shadowOf(login).getResultCode());

        // Replaying RESULT_OK into the chooser is expected to show the list.
        shadowOf(chooser).receiveResult(request.intent, RESULT_OK, null);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.lin_exchanges).getVisibility());
    }

    @Test
    public void cancelClosesTheChooser() {
        PersonalChooseExchangeActivity chooser = buildActivity(PersonalChooseExchangeActivity.class).setup().get();
        // The negative button of the same prompt is expected to finish the chooser.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void eachRowOpensItsScreen() {
        // Signed in first, so the chooser shows no prompt and every row is usable.
        login("13900139000");
        PersonalChooseExchangeActivity chooser = buildActivity(PersonalChooseExchangeActivity.class,
                new Intent().putExtra("source", "ad")).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // rows and screens pair up by index.
        int[] rows = { R.id.account_tiangui, R.id.account_dalian_guijinshu, R.id.account_ningbo, R.id.account_dalian,
                R.id.account_qindao };
        Class<?>[] screens = { WebActivity.class, ChooseFileWebActivity.class, PersonalYSSOnlineAccountActivity.class,
                PersonalDJSOnlineAccountActivity.class, PersonalQDXHSOnlineAccountActivity.class };
        // Each getNextStartedActivity takes the oldest unread start, so the checks follow click
        // order; the first two rows open web pages with a title and no source, the last three
        // carry the incoming source and no title.
        for (int i = 0; i < rows.length; i++) {
            click(chooser.findViewById(rows[i]));
            Intent started = shadowOf(chooser).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(i < 2 ? "在线开户" : null, started.getStringExtra("title"));
            assertEquals(i < 2 ? null : "ad", started.getStringExtra("source"));
        }
    }

    @Test
    public void ningboShowsItsAccountPage() {
        PersonalYSSOnlineAccountActivity ningbo = buildActivity(PersonalYSSOnlineAccountActivity.class,
                new Intent().putExtra("source", "ad 1")).setup().get();
        // The source "ad 1" appears as ad%201; sourceId and market come from the test's AppConfig.
        assertEquals("http://mobile.tradeportal.example/openAccount/nb/index?sourceId=1&market=gold&source=ad%201",
                shadowOf(ningbo.webView).getLastLoadedUrl());
        assertEquals("在线开户", ningbo.getTitle());
    }

    @Test
    public void chosenFileGoesBackToThePage() {
        ChooseFileWebActivity web = buildActivity(ChooseFileWebActivity.class,
                new Intent().putExtra("url", "http://x.example/").putExtra("title", "t")).setup().get();
        // Starts non-null so the later assertNull proves the cancel path wrote null.
        final Uri[][] chosen = { { Uri.EMPTY } };
        // Only createIntent is used by ChooseFileWebActivity; the other methods just satisfy the
        // abstract class.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        ValueCallback<Uri[]> page = value -> chosen[0] = value;
        WebChromeClient client = shadowOf(web.webView).getWebChromeClient();
        // Calling the chrome client as a page would stores the callback and starts the chooser.
        client.onShowFileChooser(web.webView, page, params);
        IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri file = Uri.parse("content://files/1");
        // A picked file comes back to the page as a one-element array.
        shadowOf(web).receiveResult(request.intent, RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] { file }, chosen[0]);
        // The first answer cleared the callback, so a second chooser must be opened before the
        // cancel can reach the page.
        client.onShowFileChooser(web.webView, page, params);
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }
}
