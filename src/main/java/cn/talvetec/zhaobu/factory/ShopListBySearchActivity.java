/*
 * Lists factories that match search keywords, page by page. onCreate takes the "keywords" extra,
 * passes it once through MyTool.codeChinese, shows the result as the title and keeps it for every
 * request. initLoad fetches page 1 into a StatusLayout that shows loading, empty, error or the
 * list. loadMore appends pageNum + 1 when the list is scrolled to its end. Both use convertData to
 * build Com items with their offer lines. There are no filter menus, so the query stays the same
 * for the whole life of the activity.
 */
package cn.talvetec.zhaobu.factory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvozo.androidkit.statuslayout.StatusLayout;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Com;
import cn.talvetec.zhaobu.a.global.model.Offer;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.adapter.ComListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShopListBySearchActivity extends BaseActivity {
    private StatusLayout statusLayout;
    private RecyclerView recyclerView;
    private ComListAdapter adapter;
    /**
     * Converted search text, sent as "keywords" on every page request.
     */
    private String keywords;
    /**
     * Last page shown. initLoad sets it to 1, and only a successful loadMore raises it.
     */
    private int pageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comlistbysearch);

        findViewById(R.id.nav_left).setOnClickListener(view -> finish());

        // The same converted text is both shown as the title and sent to the server.
        keywords = MyTool.codeChinese(getIntent().getStringExtra("keywords"));
        ((TextView)findViewById(R.id.nav_title)).setText(keywords);

        statusLayout = findViewById(R.id.statusLayout);
        // Tapping the error view repeats the first-page request.
        statusLayout.setOnErrorClickListener(this :: initLoad);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ComListAdapter();
        // The adapter calls loadMore when the list reaches its end.
        adapter.setOnLoadMoreListener(this :: loadMore, recyclerView);
        // Tapping an item opens that company's shop, using the fields copied into its Com.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Com com = (Com) adapter.getData().get(position);
            MyTool.goShop(this, com.getType1Id(), com.getShopType(), com.getUserId(), com.getComId(), com.getComName());
        });
        // A click on an item's child view dials the company's phone. If the phone is null or
        // empty, a message is shown instead.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            Com com = (Com) adapter.getData().get(position);
            String phone = com.getPhone();
            if (StringUtils.isNotEmpty(phone)) {
                AndroidUtils.dial(phone);
            } else {
                AndroidUtils.showMsg("电话未设置");
            }
        });
        recyclerView.setAdapter(adapter);

        initLoad();
    }

    /**
     * Shows the loading state and requests page 1 for the keywords. Unlike the category list, it
     * sends no sortId or comTagId.
     */
    private void initLoad() {
        statusLayout.showLoading();
        NetUtils.builder().url("http://app.fabric.example/api/listCom")
                .add("pn", 1)
                .add("keywords", keywords)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONArray arrays = JSON.parseArray(result);
                        // An empty array, or null from parseArray, shows the empty state. Any
                        // earlier items stay in the adapter.
                        if (arrays == null || arrays.size() == 0) {
                            runOnUiThread(() -> statusLayout.showEmpty());
                            return;
                        }
                        List<Com> comList = convertData(arrays);
                        // The list replacement, the scroll to the top and pageNum = 1 happen
                        // together on the UI thread.
                        runOnUiThread(() -> {
                            adapter.setNewData(comList);
                            recyclerView.scrollToPosition(0);
                            pageNum = 1;
                            statusLayout.hide();
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(() -> statusLayout.showError());
                    }
                });
    }

    private void loadMore() {
        // The page number is fixed when the request starts, and pageNum only advances on success.
        // For example, with pageNum 1 this asks for page 2. After a failure pageNum stays 1, so
        // the next attempt asks for page 2 again.
        final int pn = pageNum + 1;
        NetUtils.builder().url("http://app.fabric.example/api/listCom")
                .add("pn", pn)
                .add("keywords", keywords)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONArray arrays = JSON.parseArray(result);
                        if (arrays == null || arrays.size() == 0) {
                            // An empty page marks the end, and the adapter stops asking for more.
                            runOnUiThread(() -> adapter.loadMoreEnd());
                            return;
                        }
                        List<Com> comList = convertData(arrays);
                        runOnUiThread(() -> {
                            pageNum = pn;
                            adapter.addData(comList);
                            adapter.loadMoreComplete();
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(() -> adapter.loadMoreFail());
                    }
                });
    }

    /**
     * Builds one Com per array element, in array order. The field mapping matches the category
     * list, so both lists hand ComListAdapter the same shape.
     */
    private List<Com> convertData(JSONArray arrays) {
        List<Com> comList = new ArrayList<>();
        for (int i = 0; i < arrays.size(); i++) {
            JSONObject object = arrays.getJSONObject(i);
            List<Offer> offerList = new ArrayList<>();
            JSONArray offers = object.getJSONArray("offerList");
            if (offers != null && offers.size() > 0) {
                for (int o = 0; o < offers.size(); o++) {
                    JSONObject offerObject = offers.getJSONObject(o);
                    String title = offerObject.getString("title");
                    String quantityStr = offerObject.getString("quantityStr");
                    String priceStr = offerObject.getString("priceStr");
                    // The offer line is the title, then the quantity and the price, each preceded
                    // by four spaces and each left out when empty. For example, an empty quantity
                    // with price "5" gives "T    5".
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(title);
                    if (StringUtils.isNotEmpty(quantityStr)) {
                        stringBuilder.append("    ");
                        stringBuilder.append(quantityStr);
                    }
                    if (StringUtils.isNotEmpty(priceStr)) {
                        stringBuilder.append("    ");
                        stringBuilder.append(priceStr);
                    }
                    Offer offer = new Offer();
                    offer.setTitle(stringBuilder.toString());
                    offerList.add(offer);
                }
            }
            // Missing numeric or boolean keys read as 0 or false. Missing string keys read as
            // null.
            int userId = object.getIntValue("userId");
            int comId = object.getIntValue("comId");
            int shopType = object.getIntValue("shopType");
            boolean vip = object.getBooleanValue("vip");
            String type1Id = object.getString("type1Id");
            String logo = object.getString("logo");
            String comName = object.getString("comName");
            String phone = object.getString("phone");
            String major = object.getString("major");
            String contact = object.getString("contact");
            int offerCount = object.getIntValue("offerCount");

            Com com = new Com();
            com.setOfferList(offerList);
            com.setUserId(userId);
            com.setComId(comId);
            com.setShopType(shopType);
            com.setVip(vip);
            com.setType1Id(type1Id);
            com.setLogo(logo);
            com.setComName(comName);
            com.setPhone(phone);
            com.setMajor(major);
            com.setContact(contact);
            com.setOfferCount(offerCount);

            comList.add(com);
        }
        return comList;
    }

    /**
     * Takes a View so that a layout click attribute can call it. It simply closes the screen.
     */
    public void goBack(View view) {
        finish();
    }
}
