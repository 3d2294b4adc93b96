// Stands in for the backend's mine-tab endpoints: account apply, register, change password, basic-info edits,
// my purchase requests, quotes received, quotes on my requests, visitors, feedback and applications, category apply.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MineApi {

    public static void register(Server s) {
        Store st = s.store;

        // LoginActivity's 303 branch: a web account asks to be moved to the app (pending admin review)
        s.on("/manage/appAccountApply", r -> {
            JSONObject u = st.user(r.i("userId"));
            if (u == null || !u.getString("username").equals(r.s("username"))) {
                return Server.result(0);
            }
            st.record("accountApplies", r.p);
            return Server.result(1);
        });

        s.on("/service/apply", r -> {
            st.record("serviceApplies", r.p);
            return Server.result(1);
        });

        s.on("/service/advice", r -> {
            if (r.s("contact").trim().isEmpty() || r.s("content").trim().isEmpty()) {
                return Server.result(0);
            }
            st.record("advices", r.p);
            return Server.result(1);
        });

        s.on("/sys/apply", r -> {
            JSONObject u = st.login(r.s("str1"), r.s("str2"));
            if (u == null) {
                return Server.codeMsg(401, "帐号或密码错误");
            }
            st.record("categoryApplies", r.p);
            return Server.codeMsg(999, "申请已提交，请等待审核");
        });

        /* register, change password, edit one basic-info field */

        // RegActivity: a new account (user and its buyer company) for the SMS-verified mobile, signed in at once
        s.on("/user/reg", r -> {
            String username = r.s("username").trim();
            if (username.isEmpty() || r.s("password").isEmpty()) {
                return Server.codeMsg(400, "用户名和密码不能为空");
            }
            if (st.find("users", "username", username) != null) {
                return Server.codeMsg(409, "用户名已存在");
            }
            int userId = st.nextId("users", "userId");
            int comId = st.nextId("companies", "comId");
            JSONObject u = new JSONObject();
            u.put("userId", userId);
            u.put("username", username);
            u.put("password", r.s("password"));
            u.put("token", "tok-" + username + "-" + Long.toString(System.currentTimeMillis(), 36));
            u.put("comId", comId);
            u.put("app", 1);
            u.put("contact", r.s("contact"));
            u.put("mobile", r.s("mobile"));
            u.put("phone", "");
            u.put("email", "");
            u.put("comName", r.s("comName"));
            st.list("users").add(u);

            JSONObject c = new JSONObject();
            for (String k : new String[]{"comType1Id", "logo", "header", "major", "brief", "machine", "asset", "capital",
                    "output", "phone", "address", "weixin", "website", "email", "province", "city", "district",
                    "provinceId", "cityId", "districtId", "license", "midBanners", "banners", "yield"}) {
                c.put(k, "");
            }
            c.put("comId", comId);
            c.put("userId", userId);
            c.put("username", username);
            c.put("comName", r.s("comName"));
            c.put("contact", r.s("contact"));
            c.put("mobile", r.s("mobile"));
            c.put("isPub", 0);
            c.put("vip", 0);
            c.put("sortIds", new JSONArray());
            c.put("comTagIds", new JSONArray());
            c.put("offerSheets", new JSONArray());
            c.put("picList", new JSONArray());
            c.put("barcode", "qr" + comId);
            c.put("showType", 1);
            c.put("comSort", "全部产品");
            c.put("time", Store.now());
            st.list("companies").add(c);
            st.imageNames.add("qr" + comId + ".png");

            JSONObject o = Server.codeMsg(999, "注册成功");
            for (String k : new String[]{"password", "userId", "comId", "contact", "mobile", "phone", "email",
                    "comName", "token"}) {
                o.put(k, u.get(k));
            }
            return o;
        });

        // EditPasswordActivity: the old password must be the account's current one
        s.on("/user/editPassword", r -> {
            JSONObject u = st.login(r.s("username"), r.s("oldPassword"));
            if (u == null) {
                return Server.codeMsg(401, "原密码错误");
            }
            if (r.s("newPassword").isEmpty()) {
                return Server.codeMsg(400, "新密码不能为空");
            }
            u.put("password", r.s("newPassword"));
            return Server.codeMsg(999, "密码修改成功");
        });

        /* my purchase requests */

        s.on("/user/myBuys", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : Store.page(PurApi.pursOf(st, r.i("userId")), r.page("pageno"))) {
                JSONObject o = new JSONObject();
                o.put("buyId", p.getIntValue("buyId"));
                o.put("image", p.getString("image0"));
                o.put("title", p.getString("title"));
                o.put("quantity", p.getString("quantity"));
                o.put("time", PurApi.day(p));
                o.put("status", p.getString("status"));
                a.add(o);
            }
            return a;
        });

        s.on("/user/buyStatusSave", r -> {
            JSONObject p = st.find("purs", "buyId", r.i("buyId"));
            if (p == null || r.s("status").isEmpty()) {
                return Server.result(0);
            }
            p.put("status", r.s("status"));
            return Server.result(1);
        });

        s.on("/user/buyEdit", r -> {
            JSONObject p = st.find("purs", "buyId", r.i("buyId"));
            if (p == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"title", "quantity", "contact", "phone", "image0", "image1", "image2"}) {
                o.put(k, p.getString(k));
            }
            o.put("brief", p.getString("detail"));
            return o;
        });

        s.on("/user/buyEditSave", r -> {
            JSONObject p = st.find("purs", "buyId", r.i("buyId"));
            if (p == null) {
                return Server.result(0);
            }
            int buyId = p.getIntValue("buyId");
            for (String k : new String[]{"title", "quantity", "detail", "contact", "phone"}) {
                p.put(k, r.s(k));
            }
            String stamp = Long.toString(System.currentTimeMillis(), 36);
            for (int i = 0; i < 3; i++) {
                p.put("image" + i, s.saveImage(r.s("image" + i), "b" + buyId, "p" + buyId + "_" + stamp + i + ".jpg",
                        PurApi.PHOTO_DIRS));
            }
            p.put("audit", 0);
            return Server.result(1);
        });

        // my offers / my purchase requests to the top (MyGoodsAdapter and MyBuysAdapter both call it)
        s.on("/manage/updateOfferTime", r -> {
            JSONObject u = st.login(r.s("username"), r.s("password"));
            if (u == null) {
                return Server.result(-1);
            }
            int id = r.i("offerId");
            JSONObject row = st.find("offers", "offerId", id);
            if (row == null || row.getIntValue("userId") != u.getIntValue("userId")) {
                row = st.find("purs", "buyId", id);
            }
            if (row == null || row.getIntValue("userId") != u.getIntValue("userId")) {
                return Server.result(0);
            }
            row.put("time", Store.now());
            JSONObject o = Server.result(1);
            o.put("callbackInt", id);
            return o;
        });

        /* quotes received on my requests */

        s.on("/user/quotes", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject q : Store.page(quotesToUser(st, r.i("userId")), r.page("pageno"))) {
                JSONObject p = st.find("purs", "buyId", q.getIntValue("buyId"));
                JSONObject o = new JSONObject();
                o.put("quoteId", q.getIntValue("quoteId"));
                o.put("image", q.getString("image0"));
                o.put("title", p.getString("title"));
                o.put("sender", q.getString("com"));
                o.put("time", q.getString("time").substring(0, 10));
                a.add(o);
            }
            return a;
        });

        s.on("/user/quoteDetail", r -> {
            JSONObject q = st.find("quotes", "quoteId", r.i("quoteId"));
            if (q == null) {
                return null;
            }
            JSONObject p = st.find("purs", "buyId", q.getIntValue("buyId"));
            JSONObject o = new JSONObject();
            o.put("title", p.getString("title"));
            o.put("quantity", p.getString("quantity"));
            o.put("time", q.getString("time"));
            o.put("price", q.getString("price") + q.getString("unit"));
            o.put("sender", q.getString("name"));
            for (String k : new String[]{"stock", "memo", "com", "email", "phone", "image0", "image1", "image2"}) {
                o.put(k, q.getString(k));
            }
            return o;
        });

        s.on("/manage/myQuoteBuys", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : Store.page(PurApi.pursOf(st, r.i("paramInt1")), r.page("paramInt2"))) {
                JSONObject o = new JSONObject();
                o.put("offerId", p.getIntValue("buyId"));
                o.put("photo0", p.getString("image0"));
                o.put("title", p.getString("title"));
                o.put("quantity", p.getString("quantity"));
                o.put("time", PurApi.day(p));
                o.put("status", p.getString("status"));
                o.put("quoterCount", PurApi.quotesOf(st, p.getIntValue("buyId")).size());
                a.add(o);
            }
            return a;
        });

        s.on("/manage/myQuotes", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject q : Store.page(PurApi.quotesOf(st, r.i("paramInt1")), r.page("paramInt2"))) {
                a.add(PurApi.quoteRow(st, q));
            }
            return a;
        });

        /* a photographed goods sheet: kept as one of the shop's sheets */

        s.on("/user/sellImageAddSave", r -> {
            JSONObject c = st.companyOfUser(r.i("userId"));
            if (c == null || r.s("image0").isEmpty()) {
                return Server.result(0);
            }
            String name = "sell" + r.i("userId") + "_" + Long.toString(System.currentTimeMillis(), 36) + ".jpg";
            String path = s.saveImage(r.s("image0"), "s" + c.getIntValue("comId"), name, "/img/wap/sheet/",
                    "/sell/ProductPhoto/Photo/", "/sell/ProductPhoto/MiddlePhoto/");
            c.getJSONArray("offerSheets").add(path);
            return Server.result(1);
        });

        /* my visitors: the total, then the visiting companies (latest visit first) */

        s.on("/manage/myVisitors", r -> {
            int userId = r.i("userId");
            List<JSONObject> visits = Store.newest(st.filter("visitors", v -> v.getIntValue("userId") == userId), "time", "id");
            List<JSONObject> rows = new ArrayList<>();
            List<Integer> seen = new ArrayList<>();
            for (JSONObject v : visits) {
                JSONObject c = st.companyOfUser(v.getIntValue("visitorId"));
                if (c == null || seen.contains(v.getIntValue("visitorId"))) {
                    continue;
                }
                seen.add(v.getIntValue("visitorId"));
                JSONObject o = new JSONObject();
                o.put("userId", c.getIntValue("userId"));
                o.put("comId", c.getIntValue("comId"));
                o.put("time", v.getString("time").substring(0, 16));
                o.put("com", c.getString("comName"));
                for (String k : new String[]{"major", "mobile", "phone", "logo", "comType1Id"}) {
                    o.put(k, c.getString(k));
                }
                o.put("shopType", c.getIntValue("isPub"));
                rows.add(o);
            }
            JSONObject u = st.user(userId);
            JSONObject o = new JSONObject();
            o.put("count", visits.size());
            o.put("username", Store.s(u, "username"));
            o.put("list", Store.page(rows, r.page("pageno")));
            return o;
        });
    }

    /** quotes on any of a user's purchase requests, newest first */
    static List<JSONObject> quotesToUser(Store st, int userId) {
        return Store.newest(st.filter("quotes", q -> {
            JSONObject p = st.find("purs", "buyId", q.getIntValue("buyId"));
            return p != null && p.getIntValue("userId") == userId;
        }), "time", "quoteId");
    }
}
