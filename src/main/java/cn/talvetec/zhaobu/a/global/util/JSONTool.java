/*
 * Static helpers over a fastjson object: the string read turns a missing or null value into an
 * empty string, and the int read is left to fastjson, which yields 0 for a missing key.
 */
package cn.talvetec.zhaobu.a.global.util;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON解析工具
 */
public class JSONTool {

    public static String getStringValue(JSONObject obj, String key) {
        String value = obj.getString(key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static int getIntValue(JSONObject obj, String key) {
        return obj.getIntValue(key);
    }
}
