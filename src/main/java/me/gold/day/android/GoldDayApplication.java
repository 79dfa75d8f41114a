/*
 * Sets up process-wide state once, before any screen runs: the image loader with its default
 * configuration, and the QQ service numbers that BaseActivity looks up.
 */
package me.gold.day.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import me.gold.day.android.data.ServiceNumberManager;

public class GoldDayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ServiceNumberManager.getInstance().load(this);
    }
}
