/*
 * Reads typed values out of an org.json object without throwing.
 */
package cn.gold.day.util;

import org.json.JSONObject;

/**
 * Reads a value of the expected type, or the default when the key is absent or of another type.
 */
public class JsonHelper {

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        Object value = json.opt(key);
        // opt gives null for an absent key, which fails instanceof; for {"a":"true"},
        // getBoolean(json, "a", false) gives false because the value is a String.
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public static String getString(JSONObject json, String key, String def) {
        Object value = json.opt(key);
        return value instanceof String ? (String) value : def;
    }
}
