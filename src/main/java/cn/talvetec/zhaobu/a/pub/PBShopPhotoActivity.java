/*
 * Shows every photo of one shop in a grid. onCreate binds an empty adapter first, then initData
 * posts the userId extra as uid. On the network thread it reads picList from the JSON response and
 * turns each entry into a Pic_M whose picture is the fixed photo path plus that entry. It then
 * swaps the list into the adapter on the UI thread.
 */
package cn.talvetec.zhaobu.a.pub;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Pic_M;
import cn.talvetec.zhaobu.common.adapter.PhotoAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All photos of a wholesale-factory shop (extra "userId"), from the picList of the shop brief.
 */
public class PBShopPhotoActivity extends BaseActivity {
    private int userId;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pbshop_photo);

        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The grid gets an empty list up front, so it can be drawn before the response arrives.
        adapter = new PhotoAdapter(getLayoutInflater(), new ArrayList<Pic_M>());
        ((GridView) findViewById(R.id.gridView)).setAdapter(adapter);

        // Read before initData because the request body uses it; a missing extra sends uid 0.
        userId = getIntent().getIntExtra("userId", 0);
        initData();
    }

    private void initData() {
        String urlString = "http://app.fabricmarket.example/pub/PBShopBrief";
        NetUtils.builder().url(urlString)
                .add("uid", String.valueOf(userId))
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String responseBody) {
                        JSONObject json = JSON.parseObject(responseBody);
                        JSONArray picList = json.getJSONArray("picList");
                        List<Pic_M> list = new ArrayList<>();
                        // A missing picList leaves the grid empty.
                        for (int i = 0; picList != null && i < picList.size(); i++) {
                            Pic_M pic_m = new Pic_M();
                            // Each entry is read as a String and appended to the fixed photo path
                            // with no encoding, so it is used as a file name under that path as it
                            // stands.
                            pic_m.setPic("http://www.fabricmarket.example/company/photo/" + picList.getString(i));
                            list.add(pic_m);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setDataList(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }
}
