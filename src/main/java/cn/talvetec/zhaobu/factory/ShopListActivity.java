/*
 * Lists factories page by page, filtered by a category id (sortId) and an optional tag id
 * (comTagId). onCreate wires up navigation, the list adapter and two filter menus, then calls
 * initLoad. initLoad fetches page 1 into a StatusLayout that shows loading, empty, error or the
 * list. When scrolling reaches the end, the adapter calls loadMore, which requests pageNum + 1 and
 * appends the results. Both paths use convertData to turn each JSON object into a Com. Picking a
 * category or a tag, or receiving a result in onActivityResult, updates the filter fields and
 * calls initLoad again, which restarts from page 1.
 */
package cn.talvetec.zhaobu.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvozo.androidkit.statuslayout.StatusLayout;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.activity.SearchActivity;
import cn.talvetec.zhaobu.a.global.model.Com;
import cn.talvetec.zhaobu.a.global.model.Offer;
import cn.talvetec.zhaobu.a.global.picker.ComTagPicker;
import cn.talvetec.zhaobu.a.global.picker.PbSortPicker;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.adapter.ComListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity {
	private StatusLayout statusLayout;
	private RecyclerView recyclerView;
	private ComListAdapter adapter;
	private PbSortPicker sortPicker;
	private ComTagPicker comTagPicker;
	/**
	 * Category id sent as "sortId". It starts from the "cate2Id" extra and stays null if that
	 * extra is absent.
	 */
	private String sortId;
	/**
	 * pageNum is the last page shown. initLoad sets it to 1, and only a successful loadMore raises
	 * it. comTagId is 0 until a tag is picked, and it goes back to 0 whenever the category
	 * changes.
	 */
	private int pageNum, comTagId;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comlist);

        findViewById(R.id.nav_left).setOnClickListener(view -> finish());
        ((TextView)findViewById(R.id.nav_search_text)).setText("请输入工厂名称");
        findViewById(R.id.nav_search).setOnClickListener(view -> doSearch());

        sortId = getIntent().getStringExtra("cate2Id");
        String cate2Name = getIntent().getStringExtra("cate2Name");
        // Without a category name, the sort menu keeps its layout label.
        if (StringUtils.isNotEmpty(cate2Name)) {
            ((TextView)findViewById(R.id.menuSortText)).setText(cate2Name);
        }

        statusLayout = findViewById(R.id.statusLayout);
        // Tapping the error view reruns the first-page load with the current filters.
        statusLayout.setOnErrorClickListener(this :: initLoad);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ComListAdapter();
        // The adapter calls loadMore when the list is scrolled to its end.
        adapter.setOnLoadMoreListener(this :: loadMore, recyclerView);
        // Tapping an item opens that company's shop, using the fields that convertData copied into
        // the Com.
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

        findViewById(R.id.menuSort).setOnClickListener(view -> {
            // The pickers are created inside initLoad, so this check covers clicks that arrive
            // before they exist.
            if (sortPicker != null) {
                sortPicker.show();
            }
        });

        findViewById(R.id.menuThirdSort).setOnClickListener(v -> {
            // The tag picker only opens while sortId equals exactly "2.17.". Any other category
            // gets a message instead.
            if ("2.17.".equals(sortId)) {
                if (comTagPicker != null) {
                    comTagPicker.show();
                }
            } else {
                AndroidUtils.showMsg("该选项仅支持春亚纺");
            }
        });
        initLoad();
    }

    /**
     * Each call restarts the list from page 1 using the current sortId and comTagId. The two
     * pickers are built only on the first call; later calls reuse them.
     */
    private void initLoad() {
        statusLayout.showLoading();
        if (sortPicker == null) {
            // Choosing a category resets the tag label and comTagId to 0, so a tag filter never
            // carries over to a new category. It then reloads.
            sortPicker = new PbSortPicker(this, dict -> {
                ((TextView)findViewById(R.id.menuThirdSortText)).setText("特性");
                ((TextView)findViewById(R.id.menuSortText)).setText(dict.getName());
                this.sortId = dict.getSid();
                this.comTagId = 0;
                initLoad();
            });
        }
        if (comTagPicker == null) {
            TextView tvSort2 = findViewById(R.id.menuThirdSortText);
            // Choosing a tag keeps the current category and only replaces comTagId before
            // reloading.
            comTagPicker = new ComTagPicker(this, findViewById(R.id.menuThirdSort), dict -> {
                tvSort2.setText(dict.getName());
                this.comTagId = dict.getId();
                initLoad();
            });
        }
        NetUtils.builder().url("http://app.fabric.example/api/listCom")
                .add("pn", 1)
                .add("sortId", sortId)
                .add("comTagId", comTagId)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONArray arrays = JSON.parseArray(result);
                        // An empty array, or null from parseArray, shows the empty state. The
                        // adapter's previous items are not cleared.
                        if (arrays == null || arrays.size() == 0) {
                            runOnUiThread(() -> statusLayout.showEmpty());
                            return;
                        }
                        List<Com> comList = convertData(arrays);
                        // The new data, the scroll reset and pageNum = 1 are applied together on
                        // the UI thread. This keeps the page counter in step with what the list
                        // shows.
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
        // The next page number is fixed when the request starts, but pageNum only changes on
        // success. For example, with pageNum 2 this requests page 3. On success pageNum becomes 3;
        // after loadMoreFail it stays 2, so the next attempt asks for page 3 again.
        final int pn = pageNum + 1;
        NetUtils.builder().url("http://app.fabric.example/api/listCom")
                .add("pn", pn)
                .add("sortId", sortId)
                .add("comTagId", comTagId)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONArray arrays = JSON.parseArray(result);
                        if (arrays == null || arrays.size() == 0) {
                            // An empty page tells the adapter there is nothing more to load.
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
     * Builds one Com per array element, in array order, copying its fields and turning each offer
     * into a single display line.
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
                    // An offer line is the title, followed by the quantity and the price, each
                    // preceded by four spaces and each skipped when empty. For example, title "T",
                    // quantity "100m" and an empty price give "T    100m".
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
            // getIntValue and getBooleanValue return 0 and false for missing keys. getString
            // returns null for missing keys.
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

    public void doSearch() {
        // The search screen opens with searchType 0 through plain startActivity, so it does not
        // send a result back to onActivityResult.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchType", 0);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes anything. It replaces sortId and reloads, but comTagId and the
        // menu labels stay as they were.
        if (resultCode == Activity.RESULT_OK) {
        	this.sortId = data.getStringExtra("cate2Id");
            initLoad();
        }
    }
}
