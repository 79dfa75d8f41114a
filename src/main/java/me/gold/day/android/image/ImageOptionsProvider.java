/*
 * Builds image-loader display options for pictures that must be fetched again on every display.
 */
package me.gold.day.android.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsProvider {

    /**
     * Options for an image code: the drawable shows while loading and on failure; nothing is cached,
     * so each display fetches a new code.
     */
    public static DisplayImageOptions getOptions(Context context, int drawable) {
        // The same drawable fills the loading, empty-URI and failure states.
        return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
                .showImageOnFail(drawable).cacheInMemory(false).cacheOnDisk(false).build();
    }
}
