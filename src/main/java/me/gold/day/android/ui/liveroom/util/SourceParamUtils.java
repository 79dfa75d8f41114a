package me.gold.day.android.ui.liveroom.util;

/**
 * Null-to-default helper; the Qingdao form uses it so that a missing source becomes empty.
 */
public class SourceParamUtils {

    public static String valueOrDefault(String value, String def) {
        return value == null ? def : value;
    }
}
