// Stands in for the backend's my-goods endpoints: shop type, goods categories, add/edit/list/delete offers.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GoodsApi {

    /** where the app GETs offer photos ("dir/file" after each) */
    static final String[] PHOTO_DIRS = PurApi.PHOTO_DIRS;

    /** paramStrN of addOffer/editGoods -> offer field */
    static final String[][] FIELDS = {{"paramStr7", "subCategoryName"}, {"paramStr8", "title"}, {"paramStr9", "js"},
            {"paramStr10", "ws"}, {"paramStr11", "gg"}, {"paramStr12", "mf"}, {"paramStr13", "kz"}, {"paramStr14", "spec"},
            {"paramStr15", "rank"}, {"paramStr16", "craft"}, {"paramStr17", "process"}, {"paramStr18", "detail"},
            {"paramStr22", "unit"}, {"paramStr23", "price"}};

    public static void register(Server s) {
        Store st = s.store;

        s.on("/manage/getTypeStatus", r -> {
            JSONObject c = st.companyOfUser(r.i("userId"));
            String type = c == null ? "" : Store.s(c, "comType1Id").replace(".", "");
            JSONObject o = Server.result(type.isEmpty() ? 0 : 1);
            o.put("callbackString", type);
            return o;
        });

        s.on("/manage/updateType1", r -> {
            JSONObject u = st.login(r.s("paramStr1"), r.s("paramStr2"));
            if (u == null) {
                return Server.result(-1);
            }
            String type = r.s("paramStr3").replace(".", "");
            if (st.category(type + ".") == null) {
                return Server.result(0);
            }
            st.companyOfUser(u.getIntValue("userId")).put("comType1Id", type + ".");
            JSONObject o = Server.result(1);
            o.put("callbackString", type);
            return o;
        });

        s.on("/manage/getGoodsCategoryLetters", r -> ShopApi.letterList(st));

        s.on("/manage/getGoodsCategorySubs", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : CoreApi.children(st, r.s("parentId"), r.s("letter"))) {
                JSONObject o = new JSONObject();
                o.put("id", c.getString("sid"));
                o.put("name", c.getString("name"));
                a.add(o);
            }
            return a;
        });

        s.on("/manage/addOffer", r -> {
            JSONObject u = st.login(r.s("paramStr1"), r.s("paramStr2"));
            if (u == null) {
                return Server.result(-1);
            }
            if (r.s("paramStr8").isEmpty() || st.category(r.s("paramStr6")) == null) {
                return Server.result(0);
            }
            int offerId = st.nextId("offers", "offerId");
            JSONObject of = new JSONObject();
            of.put("offerId", offerId);
            of.put("userId", u.getIntValue("userId"));
            of.put("comId", u.getIntValue("comId"));
            of.put("parentCategoryId", r.s("paramStr4").replace(".", ""));
            of.put("subCategoryId", r.s("paramStr6"));
            for (String[] f : FIELDS) {
                of.put(f[1], r.s(f[0]));
            }
            if (of.getString("unit").isEmpty()) {
                of.put("unit", "米");
            }
            photos(s, of, r, offerId);
            of.put("time", Store.now());
            of.put("hits", 0);
            of.put("comSortId", 0);
            for (String k : new String[]{"colors", "status", "quantity"}) {
                of.put(k, "");
            }
            of.put("sample", 0);
            of.put("samplePrice", 0.0);
            of.put("price2", of.getString("price"));
            of.put("invoice", 0);
            st.list("offers").add(of);
            return Server.result(1);
        });

        s.on("/manage/goods", r -> {
            JSONObject of = st.find("offers", "offerId", r.i("paramInt1"));
            if (of == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"subCategoryId", "subCategoryName", "photo0", "photo1", "photo2", "title",
                    "detail", "js", "ws", "gg", "kz", "mf", "price", "unit", "spec", "rank", "craft", "process"}) {
                o.put(k, Store.s(of, k));
            }
            return o;
        });

        s.on("/manage/editGoods", r -> {
            JSONObject u = st.login(r.s("paramStr1"), r.s("paramStr2"));
            if (u == null) {
                return Server.result(-1);
            }
            JSONObject of = st.find("offers", "offerId", r.i("paramInt2"));
            if (of == null || of.getIntValue("userId") != u.getIntValue("userId")) {
                return Server.result(0);
            }
            JSONObject sub = st.category(r.s("paramStr6"));
            if (sub != null) {
                // the parent is not sent: it follows the sub-category (grey-cloth subs also serve "9" goods)
                String parent = sub.getString("sid").substring(0, sub.getString("sid").indexOf('.'));
                if (!("2".equals(parent) && "9".equals(of.getString("parentCategoryId")))) {
                    of.put("parentCategoryId", parent);
                }
                of.put("subCategoryId", sub.getString("sid"));
            }
            for (String[] f : FIELDS) {
                if (r.p.containsKey(f[0])) {
                    of.put(f[1], r.s(f[0]));
                }
            }
            of.put("price2", of.getString("price"));
            if (r.i("paramInt1") == 1) {
                photos(s, of, r, of.getIntValue("offerId"));
            }
            of.put("time", Store.now());
            return Server.result(1);
        });

        s.on("/manage/myGoods", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject of : Store.page(ShopApi.offersOf(st, r.i("paramInt1")), r.page("paramInt2"))) {
                JSONObject o = new JSONObject();
                o.put("offerId", of.getIntValue("offerId"));
                o.put("title", of.getString("title"));
                o.put("photo0", of.getString("photo0"));
                o.put("time", of.getString("time").substring(0, 10));
                o.put("hits", of.getIntValue("hits"));
                o.put("parentCategoryId", of.getString("parentCategoryId"));
                a.add(o);
            }
            return a;
        });

        s.on("/manage/delOffer", r -> {
            JSONObject u = st.login(r.s("username"), r.s("password"));
            if (u == null) {
                return Server.result(-1);
            }
            JSONObject of = st.find("offers", "offerId", r.i("offerId"));
            if (of == null || of.getIntValue("userId") != u.getIntValue("userId")) {
                return Server.result(0);
            }
            st.list("offers").remove(of);
            JSONObject o = Server.result(1);
            o.put("callbackInt", r.i("offerId"));
            return o;
        });
    }

    /** replace the offer's three photos with paramStr19..21 (Base64, or absent/"" for none) */
    static void photos(Server s, JSONObject of, Server.Request r, int offerId) {
        String stamp = Long.toString(System.currentTimeMillis(), 36);
        for (int i = 0; i < 3; i++) {
            of.put("photo" + i, s.saveImage(r.s("paramStr" + (19 + i)), "o" + offerId,
                    "g" + offerId + "_" + stamp + i + ".jpg", PHOTO_DIRS));
        }
    }
}
