/*
 * Lists the goods of one shop and lets the user open a product or dial the shop. setUserId must be
 * called before the view is created, because initData reads userId during onCreateView; without it
 * the request asks for user 0. initData turns each entry into a Good_M on the network thread, then
 * swaps dataList and offerIds together on the UI thread so that a row position indexes the
 * matching offer id. call casts the host to PBShopActivity, so the fragment must sit in one.
 */
package cn.talvetec.zhaobu.a.pub;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Good_M;
import cn.talvetec.zhaobu.a.global.util.JTool;
import cn.talvetec.zhaobu.common.adapter.GoodsAdapter;
import cn.talvetec.zhaobu.factory.ProductActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods tab of the wholesale-factory shop: the shop's offers; a row opens the product, the bottom
 * bar dials the shop's mobile (or phone) read from PBShopActivity.
 */
public class PBShopGoodsFragment extends Fragment {
    private View rootView;
    private int userId;
    private GoodsAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initView; initData later replaces the reference
     * and passes the new list to setDataList.
     */
    private List<Good_M> dataList = new ArrayList<>();
    // Good_M has no id field, so the offer ids are kept here in the list's order.
    private List<Integer> offerIds = new ArrayList<>();

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pbshop_goods, container, false);

        initView(inflater);
        initData();
        return rootView;
    }

    private void initView(LayoutInflater inflater) {
        ListView listView = rootView.findViewById(R.id.listView);
        adapter = new GoodsAdapter(inflater, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                // offerIds is filled in the same order as the rows, so position picks the id of
                // the tapped offer.
                intent.putExtra("param", offerIds.get(position));
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.call_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
    }

    private void initData() {
        String urlString = "http://app.fabricmarket.example/com/products?userId=" + userId;
        NetUtils.builder().url(urlString).get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String responseBody) {
                JSONObject json = JSON.parseObject(responseBody);
                JSONArray products = json.getJSONArray("products");
                List<Good_M> list = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                // A missing products array gives an empty list, which still replaces the rows
                // shown.
                for (int i = 0; products != null && i < products.size(); i++) {
                    JSONObject object = products.getJSONObject(i);
                    Good_M goods = new Good_M();
                    goods.setTitle(object.getString("title"));
                    // stockId is 1 only when status is exactly "现货"; any other text, or a missing
                    // status, gives 0.
                    goods.setStockId("现货".equals(object.getString("status")) ? 1 : 0);
                    goods.setJs(object.getString("js"));
                    goods.setWs(object.getString("ws"));
                    goods.setParam1(object.getString("gg"));
                    goods.setParam2(object.getString("mf"));
                    goods.setParam3(object.getString("kz"));
                    goods.setParam4(object.getString("price"));
                    list.add(goods);
                    ids.add(object.getIntValue("offerId"));
                }
                // The fragment may have been detached while the request ran; then getActivity() is
                // null and the result is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList = list;
                        offerIds = ids;
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void call() {
        PBShopActivity activity = (PBShopActivity) getActivity();
        // Prefers the mobile number and falls back to the phone number only when the mobile is
        // empty; if both are empty, a message is shown instead of dialing.
        String number = !JTool.isEmpty(activity.getMobile()) ? activity.getMobile() : activity.getPhone();
        if (!JTool.isEmpty(number)) {
            AndroidUtils.dial(number);
        } else {
            AndroidUtils.showMsg("电话未公开");
        }
    }

}
