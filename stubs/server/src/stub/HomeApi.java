// Stands in for the backend's home tab endpoints (moments feed, banners) and the delegate request.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class HomeApi {

    public static void register(Server s) {
        Store st = s.store;

        s.on("/api/listBanner", r -> {
            JSONObject o = new JSONObject();
            o.put("ratio", st.db.getFloatValue("bannerRatio"));
            o.put("bannerList", st.list("banners"));
            return o;
        });

        s.on("/api/listMoment", r -> {
            JSONObject u = st.userByToken(r.token);
            int me = u == null ? 0 : u.getIntValue("userId");
            JSONArray a = new JSONArray();
            for (JSONObject m : Store.page(Store.newest(st.all("moments"), "updateTime", "id"), r.page("pn"))) {
                JSONObject o = new JSONObject();
                o.put("id", m.getIntValue("id"));
                o.put("logo", m.getString("logo"));
                o.put("comName", m.getString("comName"));
                o.put("updateTimeStr", m.getString("updateTime").substring(0, 16));
                o.put("brief", m.getString("brief"));
                o.put("imgList", m.getJSONArray("imgList"));
                o.put("hits", m.getIntValue("hits"));
                o.put("commentCount", m.getIntValue("commentCount"));
                o.put("likeCount", m.getJSONArray("likes").size());
                o.put("hasLike", m.getJSONArray("likes").contains(me));
                a.add(o);
            }
            JSONObject o = new JSONObject();
            o.put("data", a);
            return o;
        });

        s.on("/service/delegate", r -> {
            st.record("delegates", r.p);
            return Server.result(1);
        });
    }
}
