/*
 * Shop management hub. onCreate shows the company name from the stored account, wires a four-cell
 * grid to decorate, share, preview and barcode actions, and wires four rows to the info, logo,
 * license and shows editors. onResume reloads the shop info each time the screen returns, stores
 * the reply in info and loads the logo. Share, preview and the logo editor read that field, so
 * until a reply arrives share and preview do nothing and the logo editor receives an empty string.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.JTool;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.factory.BarcodeActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

//旺铺管理
public class ShopManageActivity extends BaseActivity {

    /**
     * Read once in onCreate and used for the company name, the ids and the request's userId.
     */
    private Account_M account;
    /**
     * Null until the first reply arrives, then replaced on every onResume reload.
     */
    private JSONObject info;//店铺信息（shopManageInfo）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopmanage);

        ((TextView) findViewById(R.id.common_title)).setText("旺铺管理");

        account = MyTool.getAccount();
        ((TextView) findViewById(R.id._comName)).setText(account.getComName());

        GridView gridView = findViewById(R.id._gridView);
        gridView.setAdapter(new ManageNavAdapter(getLayoutInflater()));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions follow the order of the adapter's cells, and any position outside 0 to 3
            // does nothing.
            switch (position) {
                case 0:
                    startActivity(new Intent(ShopManageActivity.this, EditDecorateActivity.class));
                    break;
                case 1:
                    shareShop();
                    break;
                case 2:
                    previewShop();
                    break;
                case 3:
                    Intent intent = new Intent(ShopManageActivity.this, BarcodeActivity.class);
                    intent.putExtra("param", account.getUserId());
                    startActivity(intent);
                    break;
            }
        });

        findViewById(R.id.layout_basicInfo).setOnClickListener(v ->
                startActivity(new Intent(ShopManageActivity.this, BasicInfoActivity.class)));
        findViewById(R.id.layout_logo).setOnClickListener(v -> {
            Intent intent = new Intent(ShopManageActivity.this, EditLogoActivity.class);
            intent.putExtra("param", info == null ? "" : info.getString("logo"));
            startActivity(intent);
        });
        findViewById(R.id.layout_license).setOnClickListener(v ->
                startActivity(new Intent(ShopManageActivity.this, EditLicenseActivity.class)));
        findViewById(R.id.layout_shows).setOnClickListener(v ->
                startActivity(new Intent(ShopManageActivity.this, EditShowsActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means the info is fetched again each time the user
        // returns from an editor screen.
        initData();
    }

    private void initData() {
        NetUtils.builder()
                .url("http://app.bolt-market.example/manage/shopManageInfo")
                .add("userId", String.valueOf(account.getUserId()))
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply is parsed on the callback's thread. Only the field write and
                        // the view updates are posted to the UI thread.
                        JSONObject jsonObject = JSON.parseObject(result);
                        runOnUiThread(() -> {
                            info = jsonObject;
                            String logo = jsonObject.getString("logo");
                            // When the shop has no logo, the image view keeps whatever it showed
                            // before.
                            if (!JTool.isEmpty(logo)) {
                                ImageView logoImageView = findViewById(R.id._logo);
                                Glide.with(ShopManageActivity.this).load("http://www.bolt-market.example/img/wap/logo/" + logo).into(logoImageView);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(() -> cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", ShopManageActivity.this));
                    }
                });
    }

    //分享旺铺
    private void shareShop() {
        if (info == null) {
            return;
        }
        String logo = info.getString("logo");
        String image;
        // Falls back to a fixed default image when the shop has no logo.
        if (!JTool.isEmpty(logo)) {
            image = "http://www.bolt-market.example/img/wap/logo/" + logo;
        } else {
            image = "http://www.bolt-market.example/images/wap/logo.jpg";
        }
        // The shop link uses the account's username as a subdomain.
        String url = "http://" + info.getString("username") + ".bolt-market.example";
        String major = info.getString("major");
        // fromHtml turns any markup in major into plain text, and a null major is read as empty.
        String text = "主营产品：" + Html.fromHtml(major == null ? "" : major).toString();
        MyTool.doShare(this, account.getComName(), text, image, url);
    }

    //旺铺预览
    private void previewShop() {
        if (info == null) {
            return;
        }
        // comType1Id and shopType come from the fetched info, while the user id, company id and
        // name come from the local account.
        MyTool.goShop(this, info.getString("comType1Id"), info.getIntValue("shopType"),
                account.getUserId(), account.getComId(), account.getComName());
    }

    public void goBack(View view) {
        finish();
    }
}
