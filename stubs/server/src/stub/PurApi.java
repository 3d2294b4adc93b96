// Stands in for the backend's purchase-request endpoints (list, detail, post, quotes, a buyer's requests and card).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PurApi {

    /** where the app GETs purchase and quote photos ("dir/file" after each) */
    static final String[] PHOTO_DIRS = {"/sell/ProductPhoto/MiddlePhoto/", "/sell/ProductPhoto/Photo/",
            "/sell/ProductPhoto/SmallPhoto/"};

    public static void register(Server s) {
        Store st = s.store;

        s.on("/api/listPur", r -> {
            String kw = r.s("keywords");
            List<JSONObject> list = st.filter("purs", p -> kw.isEmpty()
                    || p.getString("title").contains(kw) || p.getString("detail").contains(kw));
            JSONArray a = new JSONArray();
            for (JSONObject p : Store.page(Store.newest(list, "time", "buyId"), r.page("pn"))) {
                JSONObject o = new JSONObject();
                o.put("offerId", p.getIntValue("buyId"));
                o.put("title", p.getString("title"));
                o.put("time", day(p));
                o.put("quantity", p.getString("quantity"));
                o.put("leaveCount", quotesOf(st, p.getIntValue("buyId")).size());
                o.put("area", p.getString("area"));
                o.put("pic0", p.getString("image0"));
                o.put("pic1", p.getString("image1"));
                o.put("pic2", p.getString("image2"));
                a.add(o);
            }
            return a;
        });

        s.on("/user/addPur", r -> {
            JSONObject u = st.login(r.s("un"), r.s("pa"));
            if (u == null) {
                return Server.codeMsg(401, "请先登录");
            }
            if (r.s("title").isEmpty()) {
                return Server.codeMsg(400, "标题不能为空");
            }
            JSONObject c = st.companyOfUser(u.getIntValue("userId"));
            int buyId = st.nextId("purs", "buyId");
            JSONObject p = new JSONObject();
            p.put("buyId", buyId);
            p.put("userId", u.getIntValue("userId"));
            p.put("comId", u.getIntValue("comId"));
            for (String k : new String[]{"title", "quantity", "detail", "contact", "phone", "deadTime", "restDays"}) {
                p.put(k, r.s(k));
            }
            for (int i = 0; i < 3; i++) {
                p.put("image" + i, s.saveImage(r.s("image" + i), "b" + buyId, "p" + buyId + "_" + i + ".jpg", PHOTO_DIRS));
            }
            p.put("time", Store.now());
            p.put("status", "寻找中");
            p.put("area", c == null ? "" : Store.s(c, "province") + Store.s(c, "city"));
            p.put("hits", 0);
            p.put("phoneKeep", "true".equals(r.s("phoneKeep")));
            p.put("matches", new JSONArray());
            st.list("purs").add(p);
            return Server.codeMsg(999, "发布成功，等待管理员审核");
        });

        s.on("/pub/pur", r -> {
            JSONObject p = st.find("purs", "buyId", r.i("pid"));
            if (p == null) {
                return new JSONArray();
            }
            p.put("hits", p.getIntValue("hits") + 1);
            JSONObject buyer = st.company(p.getIntValue("comId"));
            JSONArray a = new JSONArray();
            JSONObject o = new JSONObject();
            o.put("flag", 0);
            o.put("userId", p.getIntValue("userId"));
            o.put("pic0", p.getString("image0"));
            o.put("pic1", p.getString("image1"));
            o.put("pic2", p.getString("image2"));
            for (String k : new String[]{"title", "time", "status", "area", "quantity", "detail", "contact", "phone"}) {
                o.put(k, p.getString(k));
            }
            o.put("hits", p.getIntValue("hits"));
            o.put("logo", Store.s(buyer, "logo"));
            o.put("phoneKeep", p.getBooleanValue("phoneKeep"));
            a.add(o);
            for (Object m : p.getJSONArray("matches")) {
                JSONObject c = st.company((Integer) m);
                JSONObject x = comRow(c, 1);
                x.put("detail", c.getString("major"));
                x.put("stock", "有现货");
                a.add(x);
            }
            for (JSONObject q : quotesOf(st, p.getIntValue("buyId"))) {
                JSONObject c = st.company(q.getIntValue("comId"));
                JSONObject x = comRow(c, 2);
                x.put("quoteComName", q.getString("com"));
                x.put("pic0", q.getString("image0"));
                x.put("pic1", q.getString("image1"));
                x.put("pic2", q.getString("image2"));
                x.put("detail", q.getString("memo"));
                x.put("contact", q.getString("name"));
                x.put("phone", q.getString("phone"));
                x.put("price", q.getString("price") + q.getString("unit"));
                x.put("stock", q.getString("stock"));
                x.put("invoice", q.getIntValue("invoice") == 1 ? "含税" : "不含税");
                x.put("createTime", q.getString("time"));
                a.add(x);
            }
            return a;
        });

        s.on("/buy/quoteSave", r -> {
            JSONObject p = st.find("purs", "buyId", r.i("buyId"));
            JSONObject u = st.user(r.i("userId"));
            if (p == null || u == null) {
                return Server.result(0);
            }
            int quoteId = st.nextId("quotes", "quoteId");
            JSONObject q = new JSONObject();
            q.put("quoteId", quoteId);
            q.put("buyId", p.getIntValue("buyId"));
            q.put("userId", u.getIntValue("userId"));
            q.put("comId", u.getIntValue("comId"));
            for (String k : new String[]{"price", "memo", "name", "com", "phone", "unit"}) {
                q.put(k, r.s(k));
            }
            q.put("email", u.getString("email"));
            q.put("stockId", r.i("stockId"));
            q.put("stock", r.i("stockId") == 1 ? "有现货" : "无现货");
            q.put("invoice", r.i("invoice"));
            for (int i = 0; i < 3; i++) {
                q.put("image" + i, s.saveImage(r.s("image" + i), "q" + quoteId, "q" + quoteId + "_" + i + ".jpg", PHOTO_DIRS));
            }
            q.put("time", Store.now());
            q.put("audit", 0);
            st.list("quotes").add(q);
            return Server.result(1);
        });

        s.on("/front/quotes", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject q : Store.page(quotesOf(st, r.i("paramInt1")), r.page("paramInt2"))) {
                a.add(quoteRow(st, q));
            }
            return a;
        });

        s.on("/buy/buysOfBuyer", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : Store.page(pursOf(st, r.i("userId")), r.page("currentPage"))) {
                JSONObject o = new JSONObject();
                o.put("offerId", p.getIntValue("buyId"));
                o.put("photo0", p.getString("image0"));
                o.put("title", p.getString("title"));
                a.add(o);
            }
            return a;
        });

        s.on("/front/hisPurs", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : Store.page(pursOf(st, r.i("int1")), r.page("int2"))) {
                JSONObject o = new JSONObject();
                o.put("int1", p.getIntValue("buyId"));
                o.put("str1", p.getString("image0"));
                o.put("str2", p.getString("title"));
                o.put("str3", p.getString("quantity"));
                o.put("str4", day(p));
                o.put("str5", p.getString("area"));
                o.put("str6", p.getString("status"));
                o.put("int6", quotesOf(st, p.getIntValue("buyId")).size());
                a.add(o);
            }
            return a;
        });

        // a user's card: the buyer card (BuyerActivity) and the shop card (factory/ShopActivity)
        s.on("/front/purShop", r -> {
            int userId = r.i("int1");
            JSONObject c = st.companyOfUser(userId);
            if (c == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            o.put("str1", c.getString("contact"));
            o.put("str2", c.getString("mobile"));
            o.put("str3", c.getString("phone"));
            o.put("str4", c.getString("logo"));
            o.put("str5", c.getString("comName"));
            o.put("str6", c.getString("major"));
            o.put("str7", c.getString("address"));
            List<JSONObject> purs = pursOf(st, userId);
            o.put("str11", String.valueOf(purs.size()));
            o.put("int2", c.getIntValue("vip"));
            JSONArray ls1 = new JSONArray();
            for (JSONObject p : purs) {
                if (ls1.size() < 3 && !p.getString("image0").isEmpty()) {
                    JSONObject x = new JSONObject();
                    x.put("str1", p.getString("image0"));
                    x.put("str2", p.getString("title"));
                    ls1.add(x);
                }
            }
            o.put("ls1", ls1);
            return o;
        });
    }

    static String day(JSONObject p) {
        return p.getString("time").substring(0, 10);
    }

    /** a company's part of a detail row: userId, comId, shopType, type1Id, comName, contact, phone, logo */
    static JSONObject comRow(JSONObject c, int flag) {
        JSONObject x = new JSONObject();
        x.put("flag", flag);
        x.put("userId", c.getIntValue("userId"));
        x.put("comId", c.getIntValue("comId"));
        x.put("shopType", c.getIntValue("isPub"));
        x.put("type1Id", c.getString("comType1Id"));
        x.put("comName", c.getString("comName"));
        x.put("contact", c.getString("contact"));
        x.put("phone", c.getString("mobile"));
        x.put("logo", c.getString("logo"));
        return x;
    }

    /** a quote as the generic row the quote lists read (paramStr1..11, paramInt1..3, type1Id) */
    static JSONObject quoteRow(Store st, JSONObject q) {
        JSONObject c = st.company(q.getIntValue("comId"));
        JSONObject o = new JSONObject();
        o.put("paramStr1", q.getString("com"));
        o.put("paramStr2", q.getString("image0"));
        o.put("paramStr3", q.getString("image1"));
        o.put("paramStr4", q.getString("image2"));
        o.put("paramStr5", "报价：" + q.getString("price") + q.getString("unit") + "<br>" + q.getString("memo"));
        o.put("paramStr6", q.getString("name"));
        o.put("paramStr7", q.getString("phone"));
        o.put("paramStr8", q.getString("price") + q.getString("unit"));
        o.put("paramStr9", q.getString("stock"));
        o.put("paramStr11", q.getIntValue("invoice") == 1 ? "含税" : "不含税");
        // both quote lists hand paramInt1, paramInt2, paramInt3 to goShop's userId, comId and isPub
        o.put("paramInt1", q.getIntValue("userId"));
        o.put("paramInt2", q.getIntValue("comId"));
        o.put("paramInt3", Store.s(c, "isPub").isEmpty() ? 0 : c.getIntValue("isPub"));
        o.put("type1Id", Store.s(c, "comType1Id"));
        return o;
    }

    /** the quotes on one purchase request, newest first */
    static List<JSONObject> quotesOf(Store st, int buyId) {
        return Store.newest(st.filter("quotes", q -> q.getIntValue("buyId") == buyId), "time", "quoteId");
    }

    /** one user's purchase requests, newest first */
    static List<JSONObject> pursOf(Store st, int userId) {
        return Store.newest(st.filter("purs", p -> p.getIntValue("userId") == userId), "time", "buyId");
    }
}
