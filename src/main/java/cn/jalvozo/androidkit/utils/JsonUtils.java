/*
 * Reads typed values from a fastjson JSONObject by key. Only the string getter changes the
 * library's result, turning a missing or null value into "".
 */
package cn.jalvozo.androidkit.utils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

    /**
     * The string value of key, or "" when it is missing or null.
     */
    public static String getStringValue(JSONObject json, String key) {
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    /**
     * fastjson's primitive getters give 0, 0.0 or false for a missing key, so these need no null
     * handling.
     */
    public static int getIntValue(JSONObject json, String key) {
        return json.getIntValue(key);
    }

    public static double getDoubleValue(JSONObject json, String key) {
        return json.getDoubleValue(key);
    }

    public static boolean getBooleanValue(JSONObject json, String key) {
        return json.getBooleanValue(key);
    }
}
