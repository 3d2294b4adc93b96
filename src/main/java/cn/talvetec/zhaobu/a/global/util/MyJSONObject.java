package cn.talvetec.zhaobu.a.global.util;

import com.alibaba.fastjson.JSONObject;

/**
 * JSONObject
 */
public class MyJSONObject extends JSONObject {

    /**
     * Like getString, but returns an empty string instead of null.
     */
    public String getStringValue(String name) {
        String value = this.getString(name);
        if (value == null) {
            value = "";
        }
        return value;
    }

    @Override
    public int getIntValue(String name) {
        return super.getIntValue(name);
    }
}
