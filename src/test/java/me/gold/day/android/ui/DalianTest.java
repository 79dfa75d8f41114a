/*
 * Tests the Dalian flow against the account server: step one's checks and hand-off, the three
 * help-dialog choices, the apply screen's code requests, agreement links, region pickers and
 * submission, and the success screen's adviser chat. pickRegion waits for each asynchronous list
 * before opening its dialog, since ProvinceSelectListener clears the city list and reloads it. The
 * server's codes, accounts and advisers maps are read to check what the app sent.
 */
package me.gold.day.android.ui;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.gold.day.res.R;
import me.gold.day.android.task.DlsAccountTask;

@RunWith(RobolectricTestRunner.class)
public class DalianTest extends AppTestSupport {

    /**
     * Data of the chat intent expected from the help dialog and from a success screen that uses no
     * adviser.
     */
    static final String SERVICE_CHAT = "mqqwpa://im/chat?chat_type=wpa&uin=800012345";

    @Test
    public void stepOneChecksFieldsThenOpensApply() {
        PersonalDJSOnlineAccountActivity step = buildActivity(PersonalDJSOnlineAccountActivity.class,
                new Intent().putExtra("source", "ad")).setup().get();
        // Nothing is filled yet, so the incomplete-form toast comes first.
        click(step.findViewById(R.id.btn_account_next));
        assertEquals("请填写完整信息！", toast());
        type(step, R.id.edit_user_name, "张三");
        // A ten-digit phone, so with the other fields complete the next click gives the
        // phone-format toast.
        type(step, R.id.edit_phone_number, "1370013700");
        type(step, R.id.edit_person_number, "110101199001011234");
        type(step, R.id.edit_email, "zs@mail.example");
        click(step.findViewById(R.id.btn_account_next));
        assertEquals("手机号码格式不正确！", toast());
        type(step, R.id.edit_phone_number, "13700137000");
        click(step.findViewById(R.id.btn_account_next));
        IntentForResult apply = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(PersonalDJSOnlineAccountApplyActivity.class.getName(), apply.intent.getComponent().getClassName());
        // The extras are joined in a fixed order and checked in one comparison; the source passes
        // through from step one's intent.
        assertEquals("张三|13700137000|110101199001011234|zs@mail.example|ad", String.join("|", apply.intent.getStringExtra("name"),
                apply.intent.getStringExtra("phone"), apply.intent.getStringExtra("papersName"),
                apply.intent.getStringExtra("email"), apply.intent.getStringExtra("source")));
        // A successful apply result is expected to close step one.
        shadowOf(step).receiveResult(apply.intent, RESULT_OK, null);
        assertTrue(step.isFinishing());
    }

    @Test
    public void helpDialogChoices() {
        PersonalDJSOnlineAccountActivity step = buildActivity(PersonalDJSOnlineAccountActivity.class).setup().get();
        // Each click on the question image opens a fresh dialog, so it is reopened for each of the
        // three choices.
        click(step.findViewById(R.id.img_account_question));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_qq_online));
        assertFalse(dialog.isShowing());
        // The chat choice dismisses the dialog and starts the service chat.
        assertEquals(SERVICE_CHAT, shadowOf(step).getNextStartedActivity().getDataString());
        click(step.findViewById(R.id.img_account_question));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_problem));
        Intent page = shadowOf(step).getNextStartedActivity();
        assertEquals("http://mobile.tradeportal.example/openAccount/dl/problem", page.getStringExtra("url"));
        assertEquals("常见问题", page.getStringExtra("title"));
        click(step.findViewById(R.id.img_account_question));
        // The give-up choice finishes step one.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_giveup));
        assertTrue(step.isFinishing());
    }

    @Test
    public void applyPicksRegionAndCodeThenSubmitsToTheAdviser() throws Exception {
        String phone = "13700137000";
        // The apply screen works with the signed-in user, so login comes first.
        login(phone);
        PersonalDJSOnlineAccountApplyActivity apply = buildActivity(PersonalDJSOnlineAccountApplyActivity.class,
                new Intent().putExtra("name", "张 三").putExtra("phone", phone).putExtra("papersName", "110101199001011234")
                        .putExtra("email", "zs@mail.example")).setup().get();
        // The apply screen requests a code by itself at start; removing that code and clicking the
        // code row proves the click sends a new request.
        waitFor(() -> server.codes.containsKey(phone));
        server.codes.remove(phone);
        click(apply.findViewById(R.id.rel_account_code));
        waitFor(() -> server.codes.containsKey(phone));

        TextView rule = apply.findViewById(R.id.txt_account_rule);
        // The rule text holds two clickable spans, the first opening agreement1 and the second
        // agreement2.
        ClickableSpan[] links = ((Spanned) rule.getText()).getSpans(0, rule.length(), ClickableSpan.class);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(rule);
            assertEquals("http://mobile.tradeportal.example/openAccount/dl/agreement" + (i + 1),
                    shadowOf(apply).getNextStartedActivity().getStringExtra("url"));
        }
        // Next stays disabled until the agreement box is ticked.
        assertFalse(apply.findViewById(R.id.btn_account_next).isEnabled());
        click(apply.findViewById(R.id.checkbox_agree));
        assertTrue(apply.findViewById(R.id.btn_account_next).isEnabled());

        type(apply, R.id.edit_account_address, "中山路1号");
        type(apply, R.id.edit_zip_code, "116000");
        type(apply, R.id.edit_emergency_contact, "李四");
        type(apply, R.id.edit_emergency_contact_phone, "13600136000");
        type(apply, R.id.edit_img_code, "wrong");
        // Dialog rows 4 and 0 are picked; the server rejects the wrong code, but the region is
        // already copied into apply.params, as the city and town asserts show.
        pickRegion(apply, 4, 0);
        click(apply.findViewById(R.id.btn_account_next));
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals("大连", apply.params.getString("city"));
        assertEquals("市、县级市", apply.params.getString("town"));

        // The region is picked again before the real code goes in, so the opened account records
        // the second choice; the name with an inner space is sent unchanged.
        pickRegion(apply, 0, 1);
        type(apply, R.id.edit_img_code, server.codes.get(phone));
        click(apply.findViewById(R.id.btn_account_next));
        // Submission runs in the background, so the test waits until the success screen has been
        // started for a result.
        waitFor(() -> shadowOf(apply).peekNextStartedActivityForResult() != null);
        IntentForResult success = shadowOf(apply).getNextStartedActivityForResult();
        String account = success.intent.getStringExtra("accountNumber");
        Map<String, String> opened = server.accounts.get(account);
        assertEquals("北京|西城区|张 三", opened.get("city") + "|" + opened.get("town") + "|" + opened.get("name"));

        PersonalDJSOnlineAccountSuccessActivity done = buildActivity(PersonalDJSOnlineAccountSuccessActivity.class,
                success.intent).setup().get();
        assertEquals(account, ((TextView) done.findViewById(R.id.user_trading_account)).getText().toString());
        // The button looks up this user's adviser before finishing; the chat data carries
        // server.advisers for the phone.
        click(done.findViewById(R.id.btn_account_next));
        waitFor(done::isFinishing);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + server.advisers.get(phone),
                shadowOf(done).getNextStartedActivity().getDataString());
        assertEquals(RESULT_OK, shadowOf(done).getResultCode());
        // Replaying the success result closes the apply screen with RESULT_OK too.
        shadowOf(apply).receiveResult(success.intent, RESULT_OK, null);
        assertTrue(apply.isFinishing());
        assertEquals(RESULT_OK, shadowOf(apply).getResultCode());
    }

    private static void pickRegion(PersonalDJSOnlineAccountApplyActivity apply, int province, int city)
            throws InterruptedException {
        // Provinces load in the background after start.
        waitFor(() -> apply.provinces != null);
        click(apply.findViewById(R.id.account_prov));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(province);
        // Waits for the cities of the new province, which ProvinceSelectListener nulls before
        // loading them.
        waitFor(() -> apply.cities != null);
        click(apply.findViewById(R.id.account_city));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(city);
    }

    @Test
    public void successWithoutAccountOrAdviser() throws Exception {
        login("13600136000");
        // Started without an account number, for a user who has no account on the server.
        PersonalDJSOnlineAccountSuccessActivity done = buildActivity(PersonalDJSOnlineAccountSuccessActivity.class).setup().get();
        click(done.findViewById(R.id.btn_account_next));
        // Waits for DlsAccountTask to end rather than for a toast, then expects the no-account
        // toast and a screen still open.
        waitFor(() -> !DlsAccountTask.isRunning);
        assertEquals("您尚未开户", toast());
        assertFalse(done.isFinishing());

        // With isInvestmentAdviser false in app_config, the next click is expected to open the
        // general service chat without the lookup.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit()
                .putBoolean("isInvestmentAdviser", false).commit();
        click(done.findViewById(R.id.btn_account_next));
        assertEquals(SERVICE_CHAT, shadowOf(done).getNextStartedActivity().getDataString());
    }
}
