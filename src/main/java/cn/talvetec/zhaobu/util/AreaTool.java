package cn.talvetec.zhaobu.util;

import android.app.Activity;

import cn.talvetec.zhaobu.common.bean.Option;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, cities and districts from the app's asset area.json: an object whose key "0" holds
 * the provinces and whose other keys (a province or city id) hold that area's children.
 */
public class AreaTool {

    public List<Option> getProvinces(Activity activity) {
        return getChildren(activity, "0");
    }

    /**
     * Cities and districts use the same lookup as provinces; only the key differs.
     */
    public List<Option> getCitys(Activity activity, String parentId) {
        return getChildren(activity, parentId);
    }

    public List<Option> getDistricts(Activity activity, String parentId) {
        return getChildren(activity, parentId);
    }

    /**
     * The whole asset is read and parsed again, as UTF-8, on every call; nothing is cached.
     */
    private List<Option> getChildren(Activity activity, String parentId) {
        try (InputStream in = activity.getAssets().open("area.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray array = JSON.parseObject(out.toString("UTF-8")).getJSONArray(parentId);
            // An id with no entry gives an empty list.
            return array == null ? new ArrayList<Option>() : array.toJavaList(Option.class);
        } catch (Exception e) {
            // Read or parse errors also give an empty list, so callers cannot tell them apart from
            // an area with no children.
            return new ArrayList<Option>();
        }
    }
}
