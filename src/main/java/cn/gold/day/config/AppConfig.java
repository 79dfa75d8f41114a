/*
 * Reads settings fresh on each call: boolean flags from the private "app_config" preferences, and
 * the source id and market from resources. AccountService adds the source id and market to every
 * request; getInstance builds a new object each time.
 */
package cn.gold.day.config;

import android.content.Context;

import cn.gold.day.res.R;

/**
 * The app's settings: flags from its SharedPreferences, source id and market from its resources.
 */
public class AppConfig {

    private final Context context;

    private AppConfig(Context context) {
        // Keeping only the application context lets an activity be passed in without this object
        // holding on to it.
        this.context = context.getApplicationContext();
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    public boolean getBoolean(String key, boolean def) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public int getSourceId() {
        return context.getResources().getInteger(R.integer.source_id);
    }

    public String getMarket() {
        return context.getString(R.string.market);
    }
}
