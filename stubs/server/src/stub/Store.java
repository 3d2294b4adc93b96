// Stands in for the backend's database: an in-memory store loaded at start from /seed.json (stubs/server/data).
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    public final JSONObject db;
    /** every image file name the seed data names (the server makes these pictures) */
    public final Set<String> imageNames = new HashSet<>();
    private final Map<String, Integer> counters = new HashMap<>();

    Store(JSONObject db) {
        this.db = db;
    }

    public static Store load() throws Exception {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Store store = new Store(JSON.parseObject(text));
        Matcher m = Pattern.compile("([A-Za-z0-9_.-]+\\.(jpg|jpeg|png|gif))").matcher(text);
        while (m.find()) {
            store.imageNames.add(m.group(1));
        }
        for (Object o : store.list("companies")) {
            store.imageNames.add(((JSONObject) o).getString("barcode") + ".png");
        }
        return store;
    }

    /** a collection by name (created empty when the seed has none) */
    public JSONArray list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    /** next id of a collection: one more than the largest id in it, then counting up */
    public int nextId(String coll, String idField) {
        Integer last = counters.get(coll);
        if (last == null) {
            last = 0;
            for (Object o : list(coll)) {
                last = Math.max(last, ((JSONObject) o).getIntValue(idField));
            }
        }
        counters.put(coll, last + 1);
        return last + 1;
    }

    public JSONObject find(String coll, String field, Object value) {
        for (Object o : list(coll)) {
            JSONObject row = (JSONObject) o;
            Object v = row.get(field);
            if (v != null && String.valueOf(v).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public List<JSONObject> filter(String coll, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(coll)) {
            if (test.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    public List<JSONObject> all(String coll) {
        return filter(coll, o -> true);
    }

    public boolean remove(String coll, String field, Object value) {
        JSONObject row = find(coll, field, value);
        return row != null && list(coll).remove(row);
    }

    /** newest first by a "yyyy-MM-dd HH:mm:ss" time field; rows of the same second by id, the larger first */
    public static List<JSONObject> newest(List<JSONObject> list, String timeField, String idField) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString(timeField)))
                .thenComparingInt(o -> o.getIntValue(idField)).reversed());
        return out;
    }

    /** page pn (1-based) of size rows */
    public static <T> List<T> page(List<T> list, int pn, int size) {
        int from = Math.max(0, (pn - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    public static <T> List<T> page(List<T> list, int pn) {
        return page(list, pn, 20);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /* lookups shared by the areas */

    public JSONObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }

    /** the user with this username and password, or null */
    public JSONObject login(String username, String password) {
        JSONObject u = find("users", "username", username);
        return u != null && u.getString("password").equals(password) ? u : null;
    }

    public JSONObject user(int userId) {
        return find("users", "userId", userId);
    }

    public JSONObject company(int comId) {
        return find("companies", "comId", comId);
    }

    public JSONObject companyOfUser(int userId) {
        return find("companies", "userId", userId);
    }

    public JSONObject category(String sid) {
        return find("categories", "sid", sid);
    }

    /** keep a free-form record (applications, feedback, reports, ...) */
    public void record(String coll, Map<String, String> p) {
        JSONObject o = new JSONObject();
        o.putAll(p);
        o.put("time", now());
        list(coll).add(o);
    }

    public static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }
}
