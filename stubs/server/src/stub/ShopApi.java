// Stands in for the backend's category, factory list, search, shop page (ComActivity and PBShop) and product endpoints.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ShopApi {

    public static void register(Server s) {
        Store st = s.store;

        /* categories (sort/) */

        s.on("/api/listSort", r -> tree(st, ""));

        s.on("/pub/cateList", r -> {
            JSONArray a = new JSONArray();
            List<JSONObject> list = r.s("parentId").isEmpty() ? CoreApi.children(st, "", null)
                    : CoreApi.children(st, r.s("parentId"), r.s("letter"));
            for (JSONObject c : list) {
                JSONObject o = new JSONObject();
                o.put("cateStrId", c.getString("sid"));
                o.put("cateName", c.getString("name"));
                o.put("letter", c.getString("letter"));
                a.add(o);
            }
            return a;
        });

        s.on("/sort/letterList", r -> letterList(st));

        s.on("/sort/parentList", r -> sortList(CoreApi.children(st, "", null)));

        s.on("/sort/sortList", r -> sortList(CoreApi.children(st, r.s("parentId"), r.s("letter"))));

        /* factory lists and search */

        s.on("/api/listCom", r -> {
            String sortId = r.s("sortId");
            int tag = r.i("comTagId");
            String kw = r.s("keywords");
            List<JSONObject> list = st.filter("companies", c -> c.getIntValue("isPub") == 1
                    && (sortId.isEmpty() || sortId.equals("null") || hasSort(c, sortId))
                    && (tag == 0 || c.getJSONArray("comTagIds").contains(tag))
                    && (kw.isEmpty() || matches(st, c, kw)));
            JSONArray a = new JSONArray();
            for (JSONObject c : Store.page(Store.newest(list, "time", "comId"), r.page("pn"))) {
                JSONObject o = new JSONObject();
                o.put("userId", c.getIntValue("userId"));
                o.put("comId", c.getIntValue("comId"));
                o.put("shopType", c.getIntValue("isPub"));
                o.put("vip", c.getIntValue("vip") == 1);
                o.put("type1Id", c.getString("comType1Id"));
                o.put("logo", c.getString("logo"));
                o.put("comName", c.getString("comName"));
                o.put("phone", c.getString("mobile"));
                o.put("major", c.getString("major"));
                o.put("contact", c.getString("contact"));
                List<JSONObject> offers = offersOf(st, c.getIntValue("userId"));
                o.put("offerCount", offers.size());
                JSONArray ol = new JSONArray();
                for (JSONObject of : Store.page(offers, 1, 3)) {
                    JSONObject x = new JSONObject();
                    x.put("title", of.getString("title"));
                    x.put("quantityStr", of.getString("quantity").isEmpty() ? "" : "现货" + of.getString("quantity") + of.getString("unit"));
                    x.put("priceStr", of.getString("price").isEmpty() ? "" : of.getString("price") + "元/" + of.getString("unit"));
                    ol.add(x);
                }
                o.put("offerList", ol);
                a.add(o);
            }
            return a;
        });

        s.on("/com/comList", r -> {
            String sortId = r.s("sortId");
            String kw = r.s("keywords");
            List<JSONObject> list = st.filter("companies", c -> c.getIntValue("isPub") == 1
                    && (sortId.isEmpty() || hasSort(c, sortId))
                    && (kw.isEmpty() || matches(st, c, kw)));
            JSONArray a = new JSONArray();
            for (JSONObject c : Store.page(Store.newest(list, "time", "comId"), r.page("pageno"))) {
                JSONObject o = new JSONObject();
                o.put("comId", c.getIntValue("comId"));
                o.put("userId", c.getIntValue("userId"));
                o.put("image", c.getString("logo"));
                o.put("title", c.getString("comName"));
                o.put("major", c.getString("major"));
                o.put("phone", c.getString("mobile"));
                o.put("shopType", c.getIntValue("isPub"));
                o.put("comType1Id", c.getString("comType1Id"));
                a.add(o);
            }
            return a;
        });

        /* offers of a category (a/pub/OfferListActivity), newest first, 20 a page */

        s.on("/api/listOffer", r -> {
            String sortId = r.s("sortId");
            List<JSONObject> list = st.filter("offers", of -> sortId.isEmpty() || sortId.equals("null")
                    || Store.s(of, "subCategoryId").startsWith(sortId));
            JSONArray a = new JSONArray();
            for (JSONObject of : Store.page(Store.newest(list, "time", "offerId"), r.page("pn"))) {
                JSONObject o = new JSONObject();
                o.put("offerId", of.getIntValue("offerId"));
                o.put("state", "现货".equals(of.getString("status")) ? 1 : 0);
                o.put("updateTimeStr", of.getString("time").substring(0, 10));
                for (String k : new String[]{"title", "js", "ws", "gg", "mf", "kz"}) {
                    o.put(k, of.getString(k));
                }
                o.put("priceStr", of.getString("price").isEmpty() ? "" : of.getString("price") + "元/" + of.getString("unit"));
                a.add(o);
            }
            return a;
        });

        /* ComActivity shop */

        s.on("/com/brief", r -> {
            JSONObject c = st.company(r.i("comId"));
            if (c == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            o.put("wapHead", c.getString("header"));
            o.put("wapLogo", c.getString("logo"));
            o.put("com", c.getString("comName"));
            o.put("vip", c.getIntValue("vip"));
            for (String k : new String[]{"username", "major", "capital", "output", "machine", "brief"}) {
                o.put(k, c.getString(k));
            }
            return o;
        });

        s.on("/com/contact", r -> contact(st.company(r.i("comId"))));

        s.on("/com/comSorts", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : st.filter("comSorts", x -> x.getIntValue("comId") == r.i("comId"))) {
                JSONObject o = new JSONObject();
                o.put("id", x.getIntValue("id"));
                o.put("name", x.getString("name"));
                a.add(o);
            }
            return a;
        });

        s.on("/com/products", r -> {
            JSONObject c = st.companyOfUser(r.i("userId"));
            int sortId = r.i("comSortId");
            JSONArray a = new JSONArray();
            for (JSONObject of : offersOf(st, r.i("userId"))) {
                if (sortId != 0 && of.getIntValue("comSortId") != sortId) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("offerId", of.getIntValue("offerId"));
                for (String k : new String[]{"title", "js", "ws", "gg", "mf", "kz", "price", "photo0", "status"}) {
                    o.put(k, of.getString(k));
                }
                a.add(o);
            }
            JSONObject o = new JSONObject();
            o.put("products", a);
            o.put("showType", c == null ? 1 : c.getIntValue("showType"));
            o.put("comSort", sortId != 0 ? Store.s(st.find("comSorts", "id", sortId), "name")
                    : c == null ? "全部产品" : c.getString("comSort"));
            o.put("offerSheets", c == null ? new JSONArray() : c.getJSONArray("offerSheets"));
            return o;
        });

        s.on("/com/showList2", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : shows(st, r.i("comId"))) {
                JSONObject o = new JSONObject();
                o.put("image", x.getString("photo"));
                o.put("title", x.getString("title"));
                a.add(o);
            }
            return a;
        });

        s.on("/com/productDetail", r -> {
            JSONObject of = st.find("offers", "offerId", r.i("offerId"));
            if (of == null) {
                return null;
            }
            of.put("hits", of.getIntValue("hits") + 1);
            JSONObject c = st.company(of.getIntValue("comId"));
            JSONObject o = new JSONObject();
            o.put("userId", of.getIntValue("userId"));
            o.put("comId", of.getIntValue("comId"));
            o.put("shopType", c.getIntValue("isPub"));
            o.put("comType1Id", c.getString("comType1Id"));
            o.put("comName", c.getString("comName"));
            o.put("sortType", sortType(of.getString("parentCategoryId")));
            for (String k : new String[]{"title", "time", "js", "ws", "gg", "mf", "kz", "price", "craft", "rank",
                    "spec", "photo0", "photo1", "photo2", "unit", "colors", "price2", "status", "quantity"}) {
                o.put(k, of.getString(k));
            }
            o.put("brief", of.getString("detail"));
            o.put("processType", of.getString("process"));
            o.put("sample", of.getIntValue("sample"));
            o.put("samplePrice", of.getDoubleValue("samplePrice"));
            o.put("invoice", of.getIntValue("invoice"));
            o.put("phone", c.getString("mobile"));
            o.put("contact", c.getString("contact"));
            o.put("logo", c.getString("logo"));
            o.put("username", c.getString("username"));
            return o;
        });

        s.on("/com/barcode", r -> {
            JSONObject c = st.companyOfUser(r.i("userId"));
            if (c == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            o.put("com", c.getString("comName"));
            o.put("barcode", c.getString("barcode"));
            o.put("logo", c.getString("logo"));
            return o;
        });

        s.on("/record/visitor", r -> {
            JSONObject v = new JSONObject();
            v.put("userId", r.i("userId"));
            v.put("visitorId", r.i("visitorId"));
            v.put("time", Store.now());
            v.put("id", st.nextId("visitors", "id"));
            st.list("visitors").add(v);
            return Server.result(1);
        });

        s.on("/service/recovery", r -> {
            if (r.s("content").trim().isEmpty()) {
                return Server.result(0);
            }
            st.record("recoveries", r.p);
            return Server.result(1);
        });

        /* PBShop (wholesale factory shop page), by the owner's user id */

        s.on("/pub/comBaseInfo", r -> {
            JSONObject c = st.companyOfUser(r.i("uid"));
            if (c == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"comName", "header", "phone", "mobile", "logo", "username", "major"}) {
                o.put(k, c.getString(k));
            }
            o.put("vip", c.getIntValue("vip"));
            return o;
        });

        s.on("/pub/PBShopBrief", r -> {
            JSONObject c = st.companyOfUser(r.i("uid"));
            if (c == null) {
                return null;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"major", "machine", "yield", "asset", "brief"}) {
                o.put(k, c.getString(k));
            }
            o.put("picList", c.getJSONArray("picList"));
            return o;
        });

        s.on("/pub/PBShopContact", r -> contact(st.companyOfUser(r.i("uid"))));
    }

    static JSONObject contact(JSONObject c) {
        if (c == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        for (String k : new String[]{"contact", "phone", "mobile", "address", "weixin", "website"}) {
            o.put(k, c.getString(k));
        }
        return o;
    }

    /** 1 product (raw material), 2 fabric (grey cloth, fabric), 5 processing */
    static int sortType(String parent) {
        return "9".equals(parent) ? 2 : Integer.parseInt(parent);
    }

    /** the category node and its children, recursively: {sid, name, letter, childList} */
    static JSONArray tree(Store st, String parent) {
        JSONArray a = new JSONArray();
        for (JSONObject c : st.filter("categories", c -> parent.equals(c.getString("parent")))) {
            JSONObject o = new JSONObject();
            o.put("sid", c.getString("sid"));
            o.put("name", c.getString("name"));
            o.put("letter", c.getString("letter"));
            o.put("childList", tree(st, c.getString("sid")));
            a.add(o);
        }
        return a;
    }

    static JSONArray letterList(Store st) {
        JSONArray a = new JSONArray();
        for (String l : CoreApi.letters(st, "2.")) {
            JSONObject o = new JSONObject();
            o.put("letter", l);
            a.add(o);
        }
        return a;
    }

    static JSONArray sortList(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject c : list) {
            JSONObject o = new JSONObject();
            o.put("sortId", c.getString("sid"));
            o.put("sortName", c.getString("name"));
            a.add(o);
        }
        return a;
    }

    /** a shop sells in a category when one of its categories is it or lies under it */
    static boolean hasSort(JSONObject c, String sortId) {
        for (Object x : c.getJSONArray("sortIds")) {
            if (String.valueOf(x).startsWith(sortId) || sortId.startsWith(String.valueOf(x))) {
                return true;
            }
        }
        return sortId.equals(c.getString("comType1Id"));
    }

    /** keyword in the shop's name, main business or one of its offers' titles */
    static boolean matches(Store st, JSONObject c, String kw) {
        if (c.getString("comName").contains(kw) || c.getString("major").contains(kw)) {
            return true;
        }
        for (JSONObject of : offersOf(st, c.getIntValue("userId"))) {
            if (of.getString("title").contains(kw)) {
                return true;
            }
        }
        return false;
    }

    /** a user's offers, newest first */
    static List<JSONObject> offersOf(Store st, int userId) {
        return Store.newest(st.filter("offers", o -> o.getIntValue("userId") == userId), "time", "offerId");
    }

    /** a company's shows in their order */
    static List<JSONObject> shows(Store st, int comId) {
        List<JSONObject> list = st.filter("shows", x -> x.getIntValue("comId") == comId);
        list.sort((a, b) -> a.getIntValue("dOrder") - b.getIntValue("dOrder"));
        return list;
    }
}
