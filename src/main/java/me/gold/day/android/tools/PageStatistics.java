/*
 * Writes page events to the log as the context's simple class name and the event id, for example
 * "LoginActivity event x".
 */
package me.gold.day.android.tools;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: page events are only logged.
 */
public class PageStatistics {

    public static void onEvent(Context context, String eventId) {
        Log.i("PageStatistics", context.getClass().getSimpleName() + " event " + eventId);
    }
}
