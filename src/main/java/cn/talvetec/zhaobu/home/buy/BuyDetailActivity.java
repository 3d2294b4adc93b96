/*
 * Shows one purchase request and the entries attached to it, fetched as a JSON array for the
 * offerId passed in the "param" extra. initData reads each element by its "flag". Flag 0 is the
 * request itself and also fills phone, phoneKeep, the quote button's tag and shareMap; flags 1 and
 * 2 carry company and quote data. All elements become Pur_M rows for BuyDetailAdapter. doShare,
 * callPhone and quote read the state initData leaves behind, and retry reruns the load after a
 * failed request.
 */
package cn.talvetec.zhaobu.home.buy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.androidkit.utils.JsonUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Pur_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.mine.LoginActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyDetailActivity extends BaseActivity {
    /**
     * offerId comes from the "param" extra, defaulting to 0; userId is overwritten by the flag-0
     * element.
     */
    private int offerId, userId;
    /**
     * Holds title, text, url and image for doShare; empty until a flag-0 element is parsed, so get
     * returns null for each key before that.
     */
    private Map<String, String> shareMap = new HashMap<String, String>();
    private String phone;
    /**
     * Boxed so that null means "not loaded yet"; callPhone treats null the same as false.
     */
    private Boolean phoneKeep;
    /**
     * Rows in server order; list positions index it directly in the item click handler.
     */
    private List<Pur_M> dataList = new ArrayList<Pur_M>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buydetail);

        offerId = getIntent().getIntExtra("param", 0);

        setNav();
        initData();
    }

    private void setNav() {
        ((TextView) findViewById(R.id.nav_title)).setText("采购信息");
        //关闭
        ((ImageButton) findViewById(R.id.nav_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //分享
        ((ImageButton) findViewById(R.id.nav_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button is wired before data arrives; initData registers the same
                // action again once the flag-0 element is parsed.
                doShare();
            }
        });
    }

    /**
     * Shown only after onFail; puts the loading indicator back, hides the failure views and
     * repeats the request.
     */
    public void retry(View view) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.fail).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);

        initData();
    }

    public void doShare() {
        // A fresh share panel is built on each call from whatever shareMap holds at that moment.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        // 标题
        oks.setTitle(shareMap.get("title"));
        // 图片地址
        oks.setImageUrl(shareMap.get("image"));
        oks.setText(shareMap.get("text"));
        oks.setUrl(shareMap.get("url"));
        // The same link is used as the share URL and as the title link.
        oks.setTitleUrl(shareMap.get("url"));

        // 分享内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 启动分享GUI
        oks.show(this);
    }

    public void goBack(View view) {
        finish();
    }

    private void initData() {
        // GET request keyed by offerId; the body is read as a JSON array of flagged elements.
        String url = "http://app.fabric-market.example/pub/pur?pid=" + offerId;
        NetUtils.builder()
                .url(url)
                .get(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String back) {
                        // Parsed on the callback thread; only the resulting array is handed to the
                        // UI thread.
                        final JSONArray jsonArray = JSON.parseArray(back);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loading layout is swapped for the content before any rows
                                // are built.
                                findViewById(R.id.layout_load).setVisibility(View.GONE);
                                findViewById(R.id.layout_content).setVisibility(View.VISIBLE);

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // flag selects which fields are read; an element with any
                                    // other flag still becomes a row that has only its flag set.
                                    final int flag = jsonObject.getIntValue("flag");

                                    Pur_M pur = new Pur_M();
                                    pur.setFlag(flag);

                                    switch (flag) {
                                        case 0:
                                            // Only this branch updates the activity fields userId,
                                            // phone and phoneKeep that callPhone and others read
                                            // later.
                                            userId = jsonObject.getIntValue("userId");
                                            String image0 = jsonObject.getString("pic0");
                                            String image1 = jsonObject.getString("pic1");
                                            String image2 = jsonObject.getString("pic2");
                                            final String title = StringUtils.trimToEmpty(jsonObject.getString("title"));
                                            String time = jsonObject.getString("time");
                                            String status = jsonObject.getString("status");
                                            String area = jsonObject.getString("area");
                                            int hits = jsonObject.getIntValue("hits");
                                            final String quantity = StringUtils.trimToEmpty(jsonObject.getString("quantity"));//html
                                            final String detail = jsonObject.getString("detail");//html
                                            final String logo = jsonObject.getString("logo");
                                            final String contact = jsonObject.getString("contact");
                                            phone = jsonObject.getString("phone");
                                            phoneKeep = JsonUtils.getBooleanValue(jsonObject, "phoneKeep");

                                            pur.setUserId(userId);
                                            pur.setHits(hits);
                                            pur.setOfferId(offerId);
                                            pur.setTitle(title);
                                            pur.setTime(time);
                                            pur.setStatus(status);
                                            pur.setArea(area);
                                            pur.setQuantity(quantity);
                                            pur.setDetail(detail);
                                            pur.setLogo(logo);
                                            pur.setContact(contact);
                                            pur.setPhone(phone);
                                            pur.setImage0(image0);
                                            pur.setImage1(image1);
                                            pur.setImage2(image2);
                                            pur.setPhoneKeep(phoneKeep);

                                            //quote
                                            findViewById(R.id._quote).setTag(title);

                                            //share
                                            String titleShare = title.isEmpty() ? "未公开" : "采购" + ((quantity.equals("&nbsp;") || quantity.trim().equals("")) ? "" : Html.fromHtml(quantity).toString()) + title;
                                            // An empty title gives "未公开"; otherwise "采购" +
                                            // quantity with HTML stripped + title, and a quantity
                                            // of "&nbsp;" or blank is dropped. Example: quantity
                                            // "500米" and title "棉布" give "采购500米棉布".
                                            shareMap.put("title", titleShare);

                                            // Detail is HTML; its plain text is cut to the first
                                            // 140 characters for sharing, and a null detail shares
                                            // empty text.
                                            if (detail != null) {
                                                String detailShare = Html.fromHtml(detail).toString();
                                                //分享内容限制140字
                                                if (detailShare.length() > 140) {
                                                    detailShare = detailShare.substring(0, 140);
                                                }
                                                shareMap.put("text", detailShare);
                                            } else {
                                                shareMap.put("text", "");
                                            }
                                            // The share link is built from offerId alone, so it
                                            // works even when other fields are missing.
                                            shareMap.put("url", "http://www.fabric-market.example/wx/WXAction.17?method=buyDetail&offerId=" + offerId);
                                            // Uses the first photo's small version when pic0 is
                                            // non-empty, otherwise a fixed default image.
                                            if (image0 != null && !image0.isEmpty()) {
                                                shareMap.put("image", "http://fabric-market.example/sell/ProductPhoto/SmallPhoto/" + image0);
                                            } else {
                                                shareMap.put("image", "http://www.fabric-market.example/images/wap/buy.png");
                                            }
                                            findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    doShare();
                                                }
                                            });

                                            break;

                                        case 1:
                                            // Flag 1 is a company entry; its userId, comId,
                                            // shopType, type1Id and comName are what the item
                                            // click needs to open a shop.
                                            int UserId = jsonObject.getIntValue("userId");
                                            int ComId = jsonObject.getIntValue("comId");
                                            int ShopType = jsonObject.getIntValue("shopType");
                                            String Type1Id = jsonObject.getString("type1Id");
                                            String ComName = jsonObject.getString("comName");
                                            String Contact = jsonObject.getString("contact");
                                            String Phone = jsonObject.getString("phone");
                                            String Detail = jsonObject.getString("detail");
                                            String Stock = jsonObject.getString("stock");
                                            String Logo = jsonObject.getString("logo");

                                            pur.setUserId(UserId);
                                            pur.setComId(ComId);
                                            pur.setShopType(ShopType);
                                            pur.setComType1Id(Type1Id);
                                            pur.setComName(ComName);
                                            pur.setContact(Contact);
                                            pur.setPhone(Phone);
                                            pur.setDetail(Detail);
                                            pur.setStock(Stock);
                                            pur.setLogo(Logo);

                                            break;

                                        case 2:
                                            // Flag 2 is a quote entry; besides the company data it
                                            // carries the quoting company's name, photos, price,
                                            // invoice and a creation time read as a Date by
                                            // fastjson.
                                            int UId = jsonObject.getIntValue("userId");
                                            int CId = jsonObject.getIntValue("comId");
                                            int Type = jsonObject.getIntValue("shopType");
                                            String TId = jsonObject.getString("type1Id");
                                            String Name_C = jsonObject.getString("comName");
                                            String Name_Q = jsonObject.getString("quoteComName");
                                            String Image0 = jsonObject.getString("pic0");
                                            String Image1 = jsonObject.getString("pic1");
                                            String Image2 = jsonObject.getString("pic2");
                                            String Detail2 = jsonObject.getString("detail");
                                            String Contact2 = jsonObject.getString("contact");
                                            String Phone2 = jsonObject.getString("phone");
                                            String Price = jsonObject.getString("price");
                                            String Stock2 = jsonObject.getString("stock");
                                            String Invoice = jsonObject.getString("invoice");
                                            String Logo2 = jsonObject.getString("logo");
                                            Date CreateTime = jsonObject.getDate("createTime");

                                            pur.setUserId(UId);
                                            pur.setComId(CId);
                                            pur.setShopType(Type);
                                            pur.setComType1Id(TId);
                                            pur.setComName(Name_C);
                                            pur.setQuoteComName(Name_Q);
                                            pur.setImage0(Image0);
                                            pur.setImage1(Image1);
                                            pur.setImage2(Image2);
                                            pur.setDetail(Detail2);
                                            pur.setContact(Contact2);
                                            pur.setPhone(Phone2);
                                            pur.setPrice(Price);
                                            pur.setStock(Stock2);
                                            pur.setInvoice(Invoice);
                                            pur.setLogo(Logo2);
                                            pur.setCreateTime(CreateTime);

                                            break;
                                    }

                                    // Each element is appended whatever its flag, so list
                                    // positions match array indexes.
                                    dataList.add(pur);
                                }

                                // The adapter is built once, after the loop, over the whole
                                // dataList.
                                BuyDetailAdapter adapter =  new BuyDetailAdapter(getLayoutInflater(), dataList, BuyDetailActivity.this);
                                ListView lv = findViewById(R.id.listView);
                                lv.setAdapter(adapter);

                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Only flag-1 rows with a positive userId react; they open
                                        // the company's shop through MyTool.goShop, and any other
                                        // row ignores the click.
                                        Pur_M pur = dataList.get(i);
                                        int flag = pur.getFlag();

                                        if (flag == 1) {
                                            int userId = pur.getUserId();
                                            if (userId > 0) {
                                                int comId = pur.getComId();
                                                int shopType = pur.getShopType();
                                                String comName = pur.getComName();
                                                String comType1Id = pur.getComType1Id();

                                                MyTool.goShop(BuyDetailActivity.this, comType1Id, shopType, userId, comId, comName);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the spinner gives way to the failure message and the
                                // retry button, which calls retry.
                                findViewById(R.id.loading).setVisibility(View.GONE);
                                findViewById(R.id.fail).setVisibility(View.VISIBLE);
                                findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    public void callPhone(View view) {
        // A true phoneKeep shows a notice instead of dialling; otherwise an empty phone does
        // nothing.
        if (phoneKeep != null && phoneKeep) {
            AndroidUtils.showMsg("电话已隐藏，请报价联系");
        } else {
            if (StringUtils.isNotEmpty(phone)) {
                AndroidUtils.dial(phone);
            }
        }
    }

    /**
     * The view's tag holds the request title set in the flag-0 branch; it is passed with offerId
     * to QuoteActivity, and a user who is not logged in goes to the login screen instead.
     */
    public void quote(View view) {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(this, QuoteActivity.class);
            intent.putExtra("param1", offerId);
            intent.putExtra("param2", view.getTag().toString());
            startActivity(intent);

        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
