// Stands in for the backend's shop-management endpoints: shop summary, licence, logo, header, banners,
// basic info and area, showcase photos.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ManageApi {

    public static void register(Server s) {
        Store st = s.store;

        // GET ?userId= (EditLicense, EditDecorate) and POST userId (PurCenterFragment)
        s.on("/manage/shopManageInfo", r -> {
            JSONObject c = st.companyOfUser(r.i("userId"));
            if (c == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"logo", "username", "major", "comType1Id", "license", "header", "midBanners",
                    "banners"}) {
                o.put(k, Store.s(c, k));
            }
            o.put("shopType", c.getIntValue("isPub"));
            return o;
        });

        s.on("/manage/saveLicense", r -> saveOne(s, r, "license", "license", "/img/wap/license/"));
        s.on("/manage/saveLogo", r -> saveOne(s, r, "logo", "logo", "/img/wap/logo/", "/company/SmallPhoto/"));
        s.on("/manage/saveHeader", r -> saveOne(s, r, "header", "head", "/img/wap/head/"));

        s.on("/manage/delHeader", r -> {
            JSONObject c = owner(st, r);
            if (c == null) {
                return Server.result(-1);
            }
            c.put("header", "");
            return Server.result(1);
        });

        // the two ";"-joined banner lists: midBanners (midBanner/oldMidBanner) and banners (banner/oldBanner)
        for (String[] b : new String[][]{{"MidBanner", "midBanner", "midBanners"}, {"Banner", "banner", "banners"}}) {
            String field = b[2];
            String param = b[1];
            String old = "old" + b[0];
            s.on("/manage/add" + b[0], r -> {
                JSONObject c = owner(st, r);
                if (c == null) {
                    return Server.result(-1);
                }
                String path = save(s, r.s(param), c, "banner", "/img/wap/banner/");
                if (path.isEmpty()) {
                    return Server.result(0);
                }
                List<String> list = split(c.getString(field));
                list.add(path);
                c.put(field, String.join(";", list));
                JSONObject o = Server.result(1);
                o.put("callbackString", path);
                return o;
            });
            s.on("/manage/edit" + b[0], r -> {
                JSONObject c = owner(st, r);
                if (c == null) {
                    return Server.result(-1);
                }
                List<String> list = split(c.getString(field));
                int at = list.indexOf(r.s(old));
                if (at < 0) {
                    return Server.result(0);
                }
                String path = save(s, r.s(param), c, "banner", "/img/wap/banner/");
                if (path.isEmpty()) {
                    return Server.result(0);
                }
                list.set(at, path);
                c.put(field, String.join(";", list));
                JSONObject o = Server.result(1);
                o.put("callbackString", path);
                return o;
            });
            s.on("/manage/del" + b[0], r -> {
                JSONObject c = owner(st, r);
                if (c == null) {
                    return Server.result(-1);
                }
                List<String> list = split(c.getString(field));
                if (!list.remove(r.s(old))) {
                    return Server.result(0);
                }
                c.put(field, String.join(";", list));
                return Server.result(1);
            });
        }

        s.on("/manage/basicInfo", r -> {
            JSONObject c = st.companyOfUser(r.i("userId"));
            if (c == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"username", "contact", "mobile", "phone", "address", "province", "city",
                    "district"}) {
                o.put(k, Store.s(c, k));
            }
            o.put("com", c.getString("comName"));
            return o;
        });

        s.on("/manage/saveArea", r -> {
            JSONObject c = owner(st, r);
            if (c == null) {
                return Server.result(-1);
            }
            // the ids are the app's area.json ids; basicInfo shows their names
            for (String k : new String[]{"province", "city", "district"}) {
                c.put(k + "Id", r.s(k + "Id"));
                c.put(k, areaName(r.s(k + "Id")));
            }
            return Server.result(1);
        });

        // EditBasicInfoActivity: type 9 username, 1 contact, 2 phone, 3 company name, 4 address
        s.on("/manage/saveBasicInfo", r -> {
            JSONObject c = owner(st, r);
            if (c == null) {
                return Server.result(-1);
            }
            String key = BASIC_KEYS.get(r.i("type"));
            String value = r.s("value").trim();
            if (key == null || value.isEmpty()) {
                return Server.result(0);
            }
            JSONObject u = st.user(c.getIntValue("userId"));
            JSONObject holder = st.find("users", "username", value);
            if (key.equals("username") && holder != null && holder != u) {
                return Server.result(2);
            }
            c.put(key, value);
            if (u != null && u.containsKey(key)) {
                u.put(key, value);
            }
            return Server.result(1);
        });

        /* showcase photos (秀场) */

        s.on("/manage/getShows", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : ShopApi.shows(st, r.i("comId"))) {
                JSONObject o = new JSONObject();
                o.put("photoId", x.getIntValue("photoId"));
                o.put("title", x.getString("title"));
                o.put("photo", x.getString("photo"));
                o.put("dOrder", x.getIntValue("dOrder"));
                a.add(o);
            }
            return a;
        });

        s.on("/manage/addShow", r -> {
            JSONObject c = owner(st, r);
            if (c == null) {
                return Server.result(-1);
            }
            if (r.s("title").trim().isEmpty()) {
                return Server.result(0);
            }
            String path = save(s, r.s("photo"), c, "s" + c.getIntValue("comId"), "/company/photo/");
            if (path.isEmpty()) {
                return Server.result(0);
            }
            JSONObject x = new JSONObject();
            x.put("photoId", st.nextId("shows", "photoId"));
            x.put("comId", c.getIntValue("comId"));
            x.put("title", r.s("title"));
            x.put("photo", path);
            x.put("dOrder", r.i("orderNo"));
            st.list("shows").add(x);
            return Server.result(1);
        });

        s.on("/manage/editShow", r -> {
            JSONObject c = owner(st, r);
            if (c == null) {
                return Server.result(-1);
            }
            JSONObject x = st.find("shows", "photoId", r.i("photoId"));
            if (x == null || x.getIntValue("comId") != c.getIntValue("comId")) {
                return Server.result(0);
            }
            x.put("title", r.s("title"));
            x.put("dOrder", r.i("orderNo"));
            String path = save(s, r.s("photo"), c, "s" + c.getIntValue("comId"), "/company/photo/");
            if (!path.isEmpty()) {
                x.put("photo", path);
            }
            return Server.result(1);
        });

        s.on("/manage/delShow", r -> {
            JSONObject c = owner(st, r);
            if (c == null) {
                return Server.result(-1);
            }
            JSONObject x = st.find("shows", "photoId", r.i("photoId"));
            if (x == null || x.getIntValue("comId") != c.getIntValue("comId")) {
                return Server.result(0);
            }
            st.list("shows").remove(x);
            JSONObject o = Server.result(1);
            o.put("callbackInt", r.i("photoId"));
            return o;
        });
    }

    /** the company of the user whose username/password came with the call, or null */
    static JSONObject owner(Store st, Server.Request r) {
        JSONObject u = st.login(r.s("username"), r.s("password"));
        return u == null ? null : st.companyOfUser(u.getIntValue("userId"));
    }

    /** store a Base64 image as "<dir>/<new file>" under the given prefixes; "" when none was sent */
    static String save(Server s, String base64, JSONObject c, String dir, String... prefixes) {
        String name = "c" + c.getIntValue("comId") + "_" + Long.toString(System.nanoTime(), 36) + ".jpg";
        return s.saveImage(base64, dir, name, prefixes);
    }

    /** one image field of the company (license, logo, header): store, set, reply its path */
    static Object saveOne(Server s, Server.Request r, String field, String dir, String... prefixes) {
        JSONObject c = owner(s.store, r);
        if (c == null) {
            return Server.result(-1);
        }
        String path = save(s, r.s(field), c, dir, prefixes);
        if (path.isEmpty()) {
            return Server.result(0);
        }
        c.put(field, path);
        JSONObject o = Server.result(1);
        o.put("callbackString", path);
        return o;
    }

    /** EditBasicInfoActivity's field codes */
    static final Map<Integer, String> BASIC_KEYS = Map.of(9, "username", 1, "contact", 2, "phone", 3, "comName", 4,
            "address");

    private static JSONObject areas;

    /** the name of an area id from the app's own area.json (the server runs in the project folder) */
    static String areaName(String id) {
        try {
            if (areas == null) {
                areas = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/main/assets/area.json")),
                        StandardCharsets.UTF_8));
            }
            for (String parent : areas.keySet()) {
                for (Object o : areas.getJSONArray(parent)) {
                    if (id.equals(((JSONObject) o).getString("id"))) {
                        return ((JSONObject) o).getString("name");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        if (joined != null && !joined.isEmpty()) {
            list.addAll(Arrays.asList(joined.split(";")));
        }
        return list;
    }
}
