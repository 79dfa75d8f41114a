/*
 * Starts the app's launcher activity under Robolectric, with HTTP routed to the local account
 * server, and prints the title plus every visible non-empty text, including those of a dialog
 * still showing.
 */
package me.gold.day.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.gold.day.android.ui.AppTestSupport;

/**
 * The app's start, on request only (mvn test -Dtest=Launch): opens the launcher screen as Android would,
 * against the account server stand-in, and prints its title and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the run follows whatever activity
        // the manifest declares.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives create, start and resume, so views and dialogs shown at startup exist
        // before printing begins.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("title: " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth first; buttons and fields are TextViews too, so their texts print,
     * while hidden or empty views are skipped.
     */
    static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
