/*
 * Builds a screen of icon buttons that each open another screen, plus a header showing either a
 * login and register prompt or the shop's name, contact and logo. initView wires the clicks each
 * time the view is created. onResume calls initData every time the fragment comes back, so the
 * header follows the current login state. When logged in, initData posts the user id to the shop
 * info endpoint and, on the UI thread, fills the header and builds the share field once. Most
 * buttons check MyTool.isLogin and open LoginActivity when it is false.
 */
package cn.talvetec.zhaobu.mine;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.AppUtils;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.model.Share_M;
import cn.talvetec.zhaobu.a.global.util.JTool;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.mine.settings.DelegateActivity;
import cn.talvetec.zhaobu.a.pub.OfferListActivity;
import cn.talvetec.zhaobu.dialog.JoinToWxqunDialog;
import cn.talvetec.zhaobu.factory.BarcodeActivity;
import cn.talvetec.zhaobu.home.buy.BuyAddActivity;
import cn.talvetec.zhaobu.mine.manage.ShopManageActivity;
import cn.talvetec.zhaobu.mine.offer.GoodsAddActivity;
import cn.talvetec.zhaobu.mine.offer.MyGoodsActivity;
import cn.talvetec.zhaobu.mine.offer.ShopCategoryParentsActivity;
import cn.talvetec.zhaobu.mine.quote.MyQuoteBuysActivity;
import cn.talvetec.zhaobu.mine.reg.RegActivity;
import cn.talvetec.zhaobu.mine.visitor.MyVisitorsActivity;
import cn.talvetec.zhaobu.sort.ShopCategoryApplyActivity;
import cn.talvetec.zhaobu.util.UniUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.HashMap;

public class PurCenterFragment extends Fragment {

    /**
     * Kept from onCreateView so that initData, which runs later from onResume, can find the header
     * views.
     */
    private View rootView;
    /**
     * Share content for the shop. It is built on the first successful shop info load after login,
     * and shareShop does nothing while it is null. initData sets it back to null on logout.
     */
    private Share_M share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        rootView = inflater.inflate(R.layout.fragment_purcenter, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // The login and register entries sit in login_view. com_view is the shop header shown once
        // logged in, and tapping it opens shop management.
        rootView.findViewById(R.id._login).setOnClickListener(v -> login());
        rootView.findViewById(R.id._reg).setOnClickListener(v -> reg());
        rootView.findViewById(R.id.com_view).setOnClickListener(v -> shopManage());

        // 25dp is converted to pixels once and used as both width and height of every button's top
        // icon.
        int iconSize = AndroidUtils.dp2px(25f);
        Activity context = getActivity();

        TextView manageMomentView = rootView.findViewById(R.id.manageMoment);
        AppUtils.setDrawableTop(context, manageMomentView, R.drawable.mine_addoffer, iconSize, iconSize);
        // When logged in, opens the moment manager through UniUtils, passing the account's token,
        // mobile, company name and contact as query parameters. Otherwise it opens LoginActivity.
        manageMomentView.setOnClickListener(v -> {
            if (MyTool.isLogin()) {
                Account_M acc = MyTool.getAccount();
                // The three text values pass through StringUtils.trimToEmpty before being joined,
                // while the token is joined as returned.
                String path = "pages/moment/manage?quit=1&token=" + acc.getToken()
                        + "&mobile=" + StringUtils.trimToEmpty(acc.getMobile())
                        + "&comName=" + StringUtils.trimToEmpty(acc.getComName())
                        + "&contact=" + StringUtils.trimToEmpty(acc.getContact());
                UniUtils.startApp(getActivity(), path);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        TextView manageProductView = rootView.findViewById(R.id.manageProduct);
        AppUtils.setDrawableTop(context, manageProductView, R.drawable.mine_manageoffer, iconSize, iconSize);
        manageProductView.setOnClickListener(v -> manageProduct());

        TextView previewShopView = rootView.findViewById(R.id.previewShop);
        AppUtils.setDrawableTop(context, previewShopView, R.drawable.mine_previewshop, iconSize, iconSize);
        previewShopView.setOnClickListener(v -> previewShop());

        TextView addPurView = rootView.findViewById(R.id.addPur);
        AppUtils.setDrawableTop(context, addPurView, R.drawable.mine_addpur, iconSize, iconSize);
        addPurView.setOnClickListener(v -> purAdd());

        TextView managePurView = rootView.findViewById(R.id.managePur);
        AppUtils.setDrawableTop(context, managePurView, R.drawable.mine_managepur, iconSize, iconSize);
        managePurView.setOnClickListener(v -> purManage());

        TextView factoryQuoteView = rootView.findViewById(R.id.factoryQuote);
        AppUtils.setDrawableTop(context, factoryQuoteView, R.drawable.mine_quote, iconSize, iconSize);
        factoryQuoteView.setOnClickListener(v -> quotes());

        TextView settingsView = rootView.findViewById(R.id.settings);
        AppUtils.setDrawableTop(context, settingsView, R.drawable.mine_settings, iconSize, iconSize);
        settingsView.setOnClickListener(v -> settings());


        TextView shareShopView = rootView.findViewById(R.id.shareShop);
        AppUtils.setDrawableTop(context, shareShopView, R.drawable.mine_shareshop, iconSize, iconSize);
        shareShopView.setOnClickListener(v -> shareShop());

        TextView visitorView = rootView.findViewById(R.id.visitor);
        AppUtils.setDrawableTop(context, visitorView, R.drawable.mine_visitor, iconSize, iconSize);
        visitorView.setOnClickListener(v -> visitor());

        TextView shopQrView = rootView.findViewById(R.id.shopQr);
        AppUtils.setDrawableTop(context, shopQrView, R.drawable.mine_qrcode, iconSize, iconSize);
        shopQrView.setOnClickListener(v -> shopQr());

        // The join entry gets only a click handler, with no top icon.
        rootView.findViewById(R.id.join).setOnClickListener(v -> join());

        TextView wxQunView = rootView.findViewById(R.id.wxQun);
        AppUtils.setDrawableTop(context, wxQunView, R.drawable.mine_wxqun, iconSize, iconSize);
        // Opens the group dialog without a login check.
        wxQunView.setOnClickListener(v -> new JoinToWxqunDialog(getActivity()).show());
    }

    /**
     * Runs on every onResume, so a login or logout done in another screen shows up when the user
     * comes back here.
     */
    private void initData() {
        if (MyTool.isLogin()) {
            // Logged in: the shop header is shown and the login prompt hidden. The else branch
            // does the reverse.
            rootView.findViewById(R.id.com_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login_view).setVisibility(View.GONE);

            // 获取店铺信息
            Account_M acc = MyTool.getAccount();
            // The request sends the user id as a form field. The callback does its view work
            // through runOnUiThread.
            NetUtils.builder()
                    .url("http://app.bolt-market.example/manage/shopManageInfo")
                    .add("userId", String.valueOf(acc.getUserId()))
                    .post(new NetUtils.CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Activity activity = getActivity();
                            // Returns without doing anything once the fragment has no activity,
                            // since the runnable is posted through it.
                            if (activity == null) return;
                            JSONObject jsonObject = JSON.parseObject(result);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the fragment can detach between
                                    // posting and running.
                                    if (getActivity() == null) return;
                                    // 设置用户店铺信息
                                    String logo = jsonObject.getString("logo");
                                    TextView comName = rootView.findViewById(R.id.comName);
                                    TextView contactName = rootView.findViewById(R.id.contact);
                                    // Company and contact names come from the stored account; only
                                    // the logo file name comes from the response.
                                    comName.setText(acc.getComName());
                                    contactName.setText(acc.getContact());
                                    ImageView logoImageView = rootView.findViewById(R.id.logo);
                                    // logo is a file name appended to the logo folder URL.
                                    Glide.with(PurCenterFragment.this).load("http://www.bolt-market.example/img/wap/logo/" + logo).into(logoImageView);

                                    // 配置和获取分享参数
                                    if (share == null) {
                                        String username = jsonObject.getString("username");
                                        String major = jsonObject.getString("major");
                                        share = new Share_M();
                                        share.setTitle(acc.getComName());
                                        // The shop link uses the response's username as a
                                        // subdomain.
                                        share.setUrl("http://" + username + ".bolt-market.example");
                                        // major may contain HTML markup; Html.fromHtml reduces it
                                        // to plain text for the share message.
                                        share.setText("主营产品：" + Html.fromHtml(major).toString());
                                        // An empty logo name falls back to the site's default logo
                                        // image.
                                        if (!JTool.isEmpty(logo)) {
                                            share.setImage("http://www.bolt-market.example/img/wap/logo/" + logo);
                                        } else {
                                            share.setImage("http://www.bolt-market.example/images/wap/logo.jpg");
                                        }
                                    }
                                }
                            });
                        }

                        // A failed request leaves the header as it was and share unchanged.
                        @Override
                        public void onFail() {

                        }
                    });
        } else {
            // Clearing share makes the next login rebuild it from that account's shop.
            share = null;
            rootView.findViewById(R.id.com_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.login_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens LoginActivity directly, with no check.
     */
    private void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Phone verification runs first, through the SMS SDK's RegisterPage. Only after the callback
     * reports -1 does RegActivity open.
     */
    private void reg() {
        RegisterPage page = new RegisterPage();
        page.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // -1: 验证完成
                if (result == -1) {
                    // On success, data is a map holding the verified number under "phone". It is
                    // passed to RegActivity as "param".
                    HashMap<Object, Object> phoneMap = (HashMap<Object, Object>) data;
                    String phone = (String) phoneMap.get("phone");

                    Intent intent = new Intent(getActivity(), RegActivity.class);
                    intent.putExtra("param", phone);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Shows the verification page over the current activity.
        page.show(getActivity());
    }

    /**
     * Opens shop management, or LoginActivity when logged out.
     */
    private void shopManage() {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), ShopManageActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    private void addOffer() {
        if (MyTool.isLogin()) {
            int userId = MyTool.getAccount().getUserId();
            String url = "http://app.bolt-market.example/manage/getTypeStatus?userId=" + userId;
            NetUtils.builder().url(url).get(new NetUtils.CallBack() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int resultCode = jsonObject.getIntValue("result");
                    String callbackString = jsonObject.getString("callbackString");
                    if (resultCode == 1){
                        Intent intent = new Intent(getActivity(), GoodsAddActivity.class);
                        intent.putExtra("param",callbackString);
                        startActivity(intent);
                    } else{
                        Intent intent = new Intent(getActivity(), ShopCategoryParentsActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFail() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.showMsg("网络连接失败");
                        }
                    });
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the goods list when logged in.
     */
    private void manageProduct() {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), MyGoodsActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Requests shop info afresh on each tap, because goShop needs shopType and comType1Id from the
     * response together with the account's user and company ids.
     */
    private void previewShop() {
        if (MyTool.isLogin()) {
            Account_M acc = MyTool.getAccount();
            NetUtils.builder().url("http://app.bolt-market.example/manage/shopManageInfo").add("userId", String.valueOf(acc.getUserId())).post(new NetUtils.CallBack() {
                @Override
                public void onSuccess(String result) {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    JSONObject jsonObject = JSON.parseObject(result);
                    // fastjson's getIntValue yields 0 when the key is absent, so a missing
                    // shopType reaches goShop as 0.
                    int shopType = jsonObject.getIntValue("shopType");
                    String comType1Id = jsonObject.getString("comType1Id");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            // The last argument is the fixed string "店铺".
                            MyTool.goShop(getActivity(), comType1Id, shopType, acc.getUserId(), acc.getComId(), "店铺");
                        }
                    });
                }

                @Override
                public void onFail() {
                    // On failure a network message is shown on the UI thread; nothing is shown if
                    // the fragment is detached.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.showMsg("网络连接失败");
                        }
                    });
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    private void entrust() {
        if (!MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), DelegateActivity.class).putExtra("param", 1);
            startActivity(intent);
        }
    }

    private void searchGoods() {
        Intent intent = new Intent(getActivity(), OfferListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the purchase request form, the same form MyBuysActivity's add button opens.
     */
    private void purAdd() {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), BuyAddActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens MyBuysActivity, the paged list of the account's purchase requests.
     */
    private void purManage() {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), MyBuysActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the list of quoted purchases when logged in.
     */
    private void quotes() {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), MyQuoteBuysActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Settings open whether or not the user is logged in.
     */
    private void settings() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * When logged in but share is still null, because shop info has not loaded yet or the request
     * failed, the tap does nothing.
     */
    private void shareShop() {
        if (MyTool.isLogin()) {
            if (share != null) {
                // Title, text, image and url go to MyTool.doShare in that order.
                MyTool.doShare(getActivity(), share.getTitle(), share.getText(), share.getImage(), share.getUrl());
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the visitor list when logged in.
     */
    private void visitor() {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), MyVisitorsActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The user id is passed to BarcodeActivity as "param".
     */
    private void shopQr() {
        if (MyTool.isLogin()) {
            Account_M account = MyTool.getAccount();
            Intent intent = new Intent(getActivity(), BarcodeActivity.class);
            intent.putExtra("param", account.getUserId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the category application screen when logged in.
     */
    private void join() {
        if (MyTool.isLogin()) {
            Intent intent = new Intent(getActivity(), ShopCategoryApplyActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * initData runs here rather than in onCreateView, so the header is refreshed every time the
     * fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}
