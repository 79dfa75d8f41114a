/*
 * Base for the UI tests: shares one account server across tests and wraps the steps a user takes.
 * The server starts once per JVM and all HTTP traffic is sent to it through the proxy properties,
 * so the screens under test reach it unchanged. click idles the main looper after each tap, while
 * waitFor also lets background work finish.
 */
package me.gold.day.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.gold.day.dao.UserSessionDao;
import me.gold.day.android.service.AccountService;
import me.gold.day.stub.AccountServer;

/** The account server stand-in, started once and reached through the proxy, and a user's steps. */
public abstract class AppTestSupport {

    /**
     * Static so every test class, and Launch, reuse the first server.
     */
    protected static AccountServer server;

    public static AccountServer startServer() throws IOException {
        if (server == null) {
            server = new AccountServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The proxy port is read back from server.port() rather than assumed.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /**
     * Runs before each test; after the first call it only returns the existing server.
     */
    @Before
    public void startAccountServer() throws IOException {
        startServer();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds of sleep, idling the main looper each
        // round so posted results land; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void login(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // Logs in against the server and stores the session, so screens that need a user start
        // signed in.
        new UserSessionDao(app).saveSession(new AccountService(app).login(phone, "secret").getData(), phone);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        // Idling makes dialogs, toasts and activity starts caused by the click visible at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest toast stays set across steps, so tests compare it with the text they expect.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
