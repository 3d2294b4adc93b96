/*
 * Shows one shop's public page for the user id passed in the "userId" extra, with a header image,
 * logo, name, VIP badge, a share button and three tabs. initData reads the id and GETs the shop's
 * base info, then on the main thread fills the header views and the share fields that share() and
 * the phone getters read later. initTab wires the tabs and opens tab 0, and selectTab swaps the
 * goods, brief and contacts fragments inside R.id.content. The id must be read before any tab is
 * selected, because each fragment is given its own copy of it when it is first created.
 */
package cn.talvetec.zhaobu.a.pub;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.JTool;
import cn.talvetec.zhaobu.a.global.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PBShopActivity extends BaseActivity {


    /**
     * Read from the intent in initData, 0 when the extra is absent, and copied into each fragment
     * when that fragment is created.
     */
    private int userId;

    /**
     * Set only when the base-info response is handled; share() does nothing until all four hold
     * text.
     */
    private String share_title, share_url, share_text, share_image;
    private String phone, mobile;

    /**
     * Returns null until the base-info response has been handled on the main thread.
     */
    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    private TextView tab0_txt, tab1_txt, tab2_txt;
    private View tab0_line, tab1_line, tab2_line;
    /**
     * Created on the first selection of their tab and then kept, so later selections only hide and
     * show them and each keeps its loaded data.
     */
    private PBShopGoodsFragment goodsFragment;
    private PBShopBriefFragment briefFragment;
    private PBShopContactsFragment contactsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs' fragments are not restored after a recreation (rotation): they hold no user id
        // then, and selectTab adds its own.
        super.onCreate(null);
        this.setContentView(R.layout.activity_pbshop);

        // initData must run before initTab: initTab selects tab 0 at once, which creates the goods
        // fragment with the current userId, and the reverse order would hand it 0.
        initView();
        initData();
        initTab();
    }

    private void initTab() {
        tab0_txt = findViewById(R.id.tab0_txt);
        tab1_txt = findViewById(R.id.tab1_txt);
        tab2_txt = findViewById(R.id.tab2_txt);
        tab0_line = findViewById(R.id.tab0_line);
        tab1_line = findViewById(R.id.tab1_line);
        tab2_line = findViewById(R.id.tab2_line);
        tab0_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        tab1_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        tab2_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        selectTab(0);
    }

    /**
     * Builds one transaction that hides every fragment created so far and then adds or shows the
     * chosen one, so exactly one is visible. Only 0, 1 and 2 are passed in.
     */
    private void selectTab(int whichTab) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();

        resetTab();
        hideFragment(transaction);

        switch (whichTab) {
            case 0:
                // The chosen tab gets the highlight color; resetTab has just put all three back to
                // the plain colors.
                tab0_txt.setTextColor(Color.parseColor("#5386c7"));
                tab0_line.setBackgroundColor(Color.parseColor("#5386c7"));
                // The user id is set before the add so it is in place when the fragment's
                // onCreateView starts its request.
                if (goodsFragment == null) {
                    goodsFragment = new PBShopGoodsFragment();
                    goodsFragment.setUserId(userId);
                    transaction.add(R.id.content, goodsFragment);
                } else {
                    transaction.show(goodsFragment);
                }
                transaction.commit();
                break;
            case 1:
                tab1_txt.setTextColor(Color.parseColor("#5386c7"));
                tab1_line.setBackgroundColor(Color.parseColor("#5386c7"));
                if (briefFragment == null) {
                    briefFragment = new PBShopBriefFragment();
                    briefFragment.setUserId(userId);
                    transaction.add(R.id.content, briefFragment);
                } else {
                    transaction.show(briefFragment);
                }
                transaction.commit();
                break;
            case 2:
                tab2_txt.setTextColor(Color.parseColor("#5386c7"));
                tab2_line.setBackgroundColor(Color.parseColor("#5386c7"));
                if (contactsFragment == null) {
                    contactsFragment = new PBShopContactsFragment();
                    contactsFragment.setUserId(userId);
                    transaction.add(R.id.content, contactsFragment);
                } else {
                    transaction.show(contactsFragment);
                }
                transaction.commit();
                break;
        }
    }

    private void initView() {
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        //动态设置margin
        View view = findViewById(R.id.tab_view);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 22 / 57 = 23760 / 57 = 416. The same expression sets header_view's height below, so the
        // two values always match.
        lp.topMargin = JTool.getScreenWidth() * 22 / 57;
        view.setLayoutParams(lp);

        //header_view高度与宽度成比例
        view = findViewById(R.id.header_view);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp2.height = JTool.getScreenWidth() * 22 / 57;
        view.setLayoutParams(lp2);
    }

    private void initData() {
        Intent intent = getIntent();
        // Must run before initTab, because selectTab copies this value into each fragment it
        // creates.
        userId = intent.getIntExtra("userId", 0);


        // The uid goes in the query string of a GET; the two fragments send it as a POST form
        // field instead.
        String jsonUrl = "http://app.fabricmarket.example/pub/comBaseInfo?uid=" + userId;
        NetUtils.builder().url(jsonUrl).get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String responseBody) {
                // The body is parsed on the callback's thread, and only the view work is posted to
                // the main thread.
                JSONObject json = JSON.parseObject(responseBody);

                PBShopActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when the activity was destroyed before the response
                        // arrived, since Glide refuses to start a load for a destroyed activity.
                        if (isDestroyed()) return;
                        String comName = json.getString("comName");
                        String header = json.getString("header");
                        phone = json.getString("phone");
                        mobile = json.getString("mobile");
                        String logo = json.getString("logo");
                        // fastjson's getIntValue gives 0 for a missing key, so a response without
                        // "vip" hides the badge.
                        int vip = json.getIntValue("vip");
                        String username = json.getString("username");

                        String major = json.getString("major");

                        share_title = comName;
                        share_url = "http://" + username + ".fabricmarket.example";
                        // major may hold HTML; fromHtml plus toString drops the tags, so
                        // "<b>Cotton</b>" becomes "主营产品：Cotton". A null major leaves just the
                        // prefix, which is still non-empty.
                        share_text = "主营产品：" + (major == null ? "" : Html.fromHtml(major).toString());
                        // Falls back to a default logo URL, so share_image always has a value once
                        // a response is handled.
                        if (!JTool.isEmpty(logo))
                            share_image = "http://www.fabricmarket.example/img/wap/logo/" + logo;
                        else
                            share_image = "http://www.fabricmarket.example/images/wap/logo.jpg";

                        if (!JTool.isEmpty(header)) {
                            // A custom target is used because the image becomes the header's
                            // background rather than an ImageView's content. setBackground needs
                            // API 16, hence the annotation.
                            Glide.with(PBShopActivity.this)
                                    .load("http://www.fabricmarket.example/img/wap/head/" + header)
                                    .into(new SimpleTarget<Drawable>() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                            findViewById(R.id.header_view).setBackground(resource);
                                        }
                                    });
                        }

                        ImageView logoView = findViewById(R.id._logo);
                        TextView comNameView = findViewById(R.id._comName);
                        TextView vipView = findViewById(R.id._vip);
                        // With no logo, the logo view is hidden and the name view is laid out 20
                        // dp from the left.
                        if (!JTool.isEmpty(logo)) {
                            Glide.with(PBShopActivity.this)
                                    .load("http://www.fabricmarket.example/img/wap/logo/" + logo)
                                    .into(logoView);
                        } else {
                            logoView.setVisibility(View.GONE);
                            comNameView.layout(JTool.dp2px(20), 0, 0, 0);
                        }
                        comNameView.setText(comName);
                        // A non-zero vip leaves the badge as the layout defines it.
                        if (vip == 0) {
                            findViewById(R.id._vip).setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }


    private void goBack() {
        finish();
    }

    /**
     * Before the response arrives, or when it held an empty company name, the button does nothing.
     */
    private void share() {
        if (JTool.isEmpty(share_title) || JTool.isEmpty(share_url)
                || JTool.isEmpty(share_text) || JTool.isEmpty(share_image)) {
            return;
        }

        MyTool.doShare(this, share_title, share_text, share_image, share_url);
    }

    private void resetTab() {
        tab0_txt.setTextColor(Color.parseColor("#333333"));
        tab1_txt.setTextColor(Color.parseColor("#333333"));
        tab2_txt.setTextColor(Color.parseColor("#333333"));
        tab0_line.setBackgroundColor(Color.parseColor("#ffffff"));
        tab1_line.setBackgroundColor(Color.parseColor("#ffffff"));
        tab2_line.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Fragments never created are still null and are skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (goodsFragment != null) {
            transaction.hide(goodsFragment);
        }
        if (briefFragment != null) {
            transaction.hide(briefFragment);
        }
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
    }

}
