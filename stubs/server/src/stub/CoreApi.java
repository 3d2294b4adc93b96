// Stands in for the backend's log-in and shared endpoints (update check, log-in, token check, join request, pickers' lists).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * register binds each path to a handler on the Server, working on its Store. checkLogin answers
 * 401 or 999 with the token. userLogin answers 404 for an unknown user or a wrong password, 303
 * with contact details when app is not 1, and otherwise 999 with the user's fields. The category
 * lists filter categories by parent sid and letter through children and letters.
 */
public class CoreApi {

    public static void register(Server s) {
        Store st = s.store;

        // the update check (cn.jalvozo.UpdateUtils): the newest version of the app held in the seed
        s.on("/app/version", r -> st.db.getJSONObject("appVersion"));

        s.on("/api/checkLogin", r -> {
            JSONObject u = st.userByToken(r.token);
            JSONObject o = new JSONObject();
            o.put("code", u == null ? 401 : 999);
            o.put("data", u == null ? "" : u.getString("token"));
            return o;
        });

        s.on("/user/userLogin", r -> {
            JSONObject u = st.find("users", "username", r.s("un"));
            if (u == null || !u.getString("password").equals(r.s("pa"))) {
                return Server.codeMsg(404, "用户名或密码错误");
            }
            if (u.getIntValue("app") != 1) {
                JSONObject o = Server.codeMsg(303, "帐号需申请转入移动端");
                o.put("userId", u.getIntValue("userId"));
                o.put("contact", u.getString("contact"));
                o.put("mobile", u.getString("mobile"));
                return o;
            }
            JSONObject o = Server.codeMsg(999, "登录成功");
            for (String k : new String[]{"password", "userId", "comId", "contact", "mobile", "phone", "email",
                    "comName", "token"}) {
                o.put(k, u.get(k));
            }
            return o;
        });

        s.on("/api/joinToUs", r -> {
            st.record("joins", r.p);
            JSONObject o = new JSONObject();
            o.put("msg", "提交成功，我们会尽快与您联系");
            return o;
        });

        s.on("/api/listComTag", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : st.all("comTags")) {
                JSONObject o = new JSONObject();
                o.put("id", t.getIntValue("id"));
                o.put("name", t.getString("name"));
                a.add(o);
            }
            return a;
        });

        // the grey-cloth ("2.") sub-categories grouped by their letter, A to Z
        s.on("/api/listSortOfPb", r -> {
            JSONArray a = new JSONArray();
            for (String letter : letters(st, "2.")) {
                JSONArray children = new JSONArray();
                for (JSONObject c : children(st, "2.", letter)) {
                    children.add(dict(c));
                }
                JSONObject o = new JSONObject();
                o.put("letter", letter);
                o.put("childList", children);
                a.add(o);
            }
            return a;
        });

        // the third level under 春亚纺 ("2.17.")
        s.on("/api/listSortOfCyf", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : children(st, "2.17.", null)) {
                a.add(dict(c));
            }
            return a;
        });
    }

    static JSONObject dict(JSONObject c) {
        JSONObject o = new JSONObject();
        o.put("sid", c.getString("sid"));
        o.put("name", c.getString("name"));
        return o;
    }

    /** the categories under a parent sid ("2." or "2"), optionally of one letter, in seed order */
    public static List<JSONObject> children(Store st, String parent, String letter) {
        String pid = parent.isEmpty() || parent.endsWith(".") ? parent : parent + ".";
        return st.filter("categories", c -> pid.equals(c.getString("parent"))
                && (letter == null || letter.isEmpty() || letter.equals(c.getString("letter"))));
    }

    /** the distinct letters of a parent's children, A to Z */
    public static List<String> letters(Store st, String parent) {
        List<String> out = new ArrayList<>();
        for (JSONObject c : children(st, parent, null)) {
            String l = c.getString("letter");
            if (l != null && !out.contains(l)) {
                out.add(l);
            }
        }
        out.sort(null);
        return out;
    }
}
