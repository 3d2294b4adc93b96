/*
 * Shows the offers of one category as a vertical paged list and opens a product when a row is
 * tapped. initLoad posts page 1 and replaces the whole list, and loadMore, called by the adapter,
 * posts the next page and appends it. Both parse the JSON on the network callback thread. They
 * then change pageNum, offerIds and the adapter together on the UI thread, which keeps offerIds
 * index-aligned with the adapter's rows.
 */
package cn.talvetec.zhaobu.a.pub;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvozo.androidkit.statuslayout.StatusLayout;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Offer;
import cn.talvetec.zhaobu.common.adapter.OfferListAdapter;
import cn.talvetec.zhaobu.factory.ProductActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the offers of one category (extras "sortId", "sortName"); a row opens the product.
 */
public class OfferListActivity extends BaseActivity {
    private StatusLayout statusLayout;
    private RecyclerView recyclerView;
    private OfferListAdapter adapter;
    private String sortId;
    /**
     * The last page shown: 1 after initLoad succeeds, and raised only when a later page arrives.
     */
    private int pageNum;
    // Offer has no id field, so the offer ids are kept here in the adapter's order.
    private List<Integer> offerIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerlist);

        findViewById(R.id.nav_left).setOnClickListener(view -> finish());

        sortId = StringUtils.trimToEmpty(getIntent().getStringExtra("sortId"));
        String sortName = getIntent().getStringExtra("sortName");
        // Without a non-empty name, the title from the layout is left in place.
        if (StringUtils.isNotEmpty(sortName)) {
            ((TextView) findViewById(R.id.nav_title)).setText(sortName);
        }

        statusLayout = findViewById(R.id.statusLayout);
        // Tapping the error view reruns the first-page load.
        statusLayout.setOnErrorClickListener(this :: initLoad);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OfferListAdapter();
        adapter.setOnLoadMoreListener(this :: loadMore, recyclerView);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(this, ProductActivity.class);
            // position indexes offerIds, which is filled in the same order as the adapter's data,
            // so the id matches the tapped row; the product screen also receives shopPushType 1.
            intent.putExtra("param", offerIds.get(position));
            intent.putExtra("shopPushType", 1);
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);

        initLoad();
    }

    private void initLoad() {
        statusLayout.showLoading();
        NetUtils.builder().url("http://app.fabricmarket.example/api/listOffer")
                .add("pn", 1)
                .add("sortId", sortId)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONArray arrays = JSON.parseArray(result);
                        // A null result or an empty array shows the empty state and leaves the
                        // current rows, ids and pageNum untouched.
                        if (arrays == null || arrays.size() == 0) {
                            runOnUiThread(() -> statusLayout.showEmpty());
                            return;
                        }
                        List<Integer> ids = new ArrayList<>();
                        List<Offer> offerList = convertData(arrays, ids);
                        runOnUiThread(() -> {
                            // offerIds is replaced, not appended to, in the same UI-thread step as
                            // setNewData, so a tap on the UI thread sees ids and rows from the
                            // same load.
                            offerIds = ids;
                            adapter.setNewData(offerList);
                            recyclerView.scrollToPosition(0);
                            // Reset here so that after a reload the next loadMore asks for page 2.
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
        // Example: after initLoad pageNum is 1, so pn is 2; pageNum becomes 2 only when that page
        // arrives with rows.
        final int pn = pageNum + 1;
        NetUtils.builder().url("http://app.fabricmarket.example/api/listOffer")
                .add("pn", pn)
                .add("sortId", sortId)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONArray arrays = JSON.parseArray(result);
                        if (arrays == null || arrays.size() == 0) {
                            // A null or empty page ends paging, and pageNum stays as it is.
                            runOnUiThread(() -> adapter.loadMoreEnd());
                            return;
                        }
                        List<Integer> ids = new ArrayList<>();
                        List<Offer> offerList = convertData(arrays, ids);
                        runOnUiThread(() -> {
                            // Ids and data are appended in one UI-thread step, which keeps
                            // offerIds aligned with the adapter: with 10 rows loaded, the 11th
                            // row's id lands at index 10.
                            pageNum = pn;
                            offerIds.addAll(ids);
                            adapter.addData(offerList);
                            adapter.loadMoreComplete();
                        });
                    }

                    @Override
                    public void onFail() {
                        // On failure pageNum is unchanged, so the next loadMore asks for the same
                        // page again.
                        runOnUiThread(() -> adapter.loadMoreFail());
                    }
                });
    }

    /**
     * Builds one Offer per JSON object, copying the listed keys as they stand, and appends each
     * object's offerId to ids in the same order. getIntValue yields 0 for a missing key, so an
     * offer without an offerId opens product 0.
     */
    private List<Offer> convertData(JSONArray arrays, List<Integer> ids) {
        List<Offer> offerList = new ArrayList<>();
        for (int i = 0; i < arrays.size(); i++) {
            JSONObject object = arrays.getJSONObject(i);
            Offer offer = new Offer();
            offer.setTitle(object.getString("title"));
            offer.setState(object.getIntValue("state"));
            offer.setUpdateTimeStr(object.getString("updateTimeStr"));
            offer.setJs(object.getString("js"));
            offer.setWs(object.getString("ws"));
            offer.setGg(object.getString("gg"));
            offer.setMf(object.getString("mf"));
            offer.setKz(object.getString("kz"));
            offer.setPriceStr(object.getString("priceStr"));
            offerList.add(offer);
            ids.add(object.getIntValue("offerId"));
        }
        return offerList;
    }
}
