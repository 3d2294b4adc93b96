/*
 * Keeps app-wide state in four private preference files: global (clear marker, first-launch flag),
 * user (logged-in account and token), pub (search histories) and im, which this class only ever
 * clears. initConfig runs at startup. It wipes all four files when the stored marker is below
 * Constants.CLEAR_VERSION and then checks any stored token with the server. doLogin, updateToken
 * and doLogout all write the same user file that isLogin and getAccount read. The remaining
 * methods handle sharing, search history and opening the right shop screen.
 */
package cn.talvetec.zhaobu.a.global.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.constant.Constants;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.pub.PBShopActivity;
import cn.talvetec.zhaobu.factory.ComActivity;
import cn.talvetec.zhaobu.home.buy.BuyerActivity;
import cn.talvetec.zhaobu.util.MyApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyTool {

    /**
     * APP启动前处理
     */
    public static void initConfig() {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("pref.global", Context.MODE_PRIVATE);
        // The marker defaults to 0, so a fresh install also takes this branch whenever
        // CLEAR_VERSION is above 0; storing the current version afterwards makes the wipe run once
        // per version increase.
        if (preferences.getInt("pref.global.clear", 0) < Constants.CLEAR_VERSION) {
            SharedPreferences.Editor editor = preferences.edit();
            // SharedPreferences applies clear() before any puts in the same edit, whatever the
            // call order, so the new marker survives. Clearing this file also resets the
            // first-launch flag, so isFirstLaunch reports true again.
            editor.clear();
            editor.putInt("pref.global.clear", Constants.CLEAR_VERSION);
            editor.apply();

            SharedPreferences.Editor editor2 = MyApplication.getContext().getSharedPreferences("pref.user", Context.MODE_PRIVATE).edit();
            editor2.clear();
            editor2.apply();

            SharedPreferences.Editor editor3 = MyApplication.getContext().getSharedPreferences("pref.pub", Context.MODE_PRIVATE).edit();
            editor3.clear();
            editor3.apply();

            SharedPreferences.Editor editor4 = MyApplication.getContext().getSharedPreferences("pref.im", Context.MODE_PRIVATE).edit();
            editor4.clear();
            editor4.apply();
        }

        // This runs after any wipe, so a just-cleared user file reads as logged out and no request
        // is sent.
        if (isLogin()) {
            String token = getAccount().getToken();
            // The request is asynchronous, so initConfig returns before either callback runs.
            NetUtils.builder().url("https://app.fabric-market.example/api/checkLogin?v=200320").addHeader("user-token", token).post(new NetUtils.CallBack() {
                @Override
                public void onSuccess(String s) {
                    // A code of 999 means the token is still valid, and data may carry a
                    // replacement token that is stored only when non-empty. Any other code logs
                    // the user out by clearing the user file.
                    JSONObject jsonObject = JSON.parseObject(s);
                    // token有效，获取token
                    if (jsonObject.getIntValue("code") == 999) {
                        String newToken = jsonObject.getString("data");
                        if (StringUtils.isNotEmpty(newToken)) {
                            MyTool.updateToken(newToken);
                        }
                    } else {
                        MyTool.doLogout();
                    }
                }

                // A network failure leaves the stored login untouched.
                @Override
                public void onFail() {

                }
            });
        }
    }

    /**
     * APP是否是第一次启动
     *
     * @return true-第一次启动，false-非第一次启动
     */
    public static boolean isFirstLaunch() {
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("pref.global", Context.MODE_PRIVATE);
        return pref.getBoolean("pref.global.firstlaunch", true);
    }

    /**
     * 更改启动模式
     */
    public static void changeFirstLaunch() {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("pref.global", Context.MODE_PRIVATE).edit();
        editor.putBoolean("pref.global.firstlaunch", false);
        editor.apply();
    }

    /**
     * 判断是否登录
     * @return true已登录 false未登录
     */
    public static boolean isLogin() {
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("pref.user", Context.MODE_PRIVATE);
        // Login is inferred only from a positive stored user id; the token and other fields are
        // not consulted.
        return pref.getInt("pref.user.userid", 0) > 0;
    }

    /**
     * 获得登录的用户信息
     *
     * @return 用户信息
     */
    public static Account_M getAccount() {
        // Builds a new object from stored values on each call, with 0 and empty-string defaults,
        // so after logout it returns an account with user id 0 and an empty token.
        Account_M account = new Account_M();
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("pref.user", Context.MODE_PRIVATE);

        account.setUserId(pref.getInt("pref.user.userid", 0));
        account.setComId(pref.getInt("pref.user.comid", 0));
        account.setUsername(pref.getString("pref.user.username", ""));
        account.setPassword(pref.getString("pref.user.password", ""));
        account.setComName(pref.getString("pref.user.comname", ""));
        account.setContact(pref.getString("pref.user.contact", ""));
        account.setPhone(pref.getString("pref.user.phone", ""));
        account.setMobile(pref.getString("pref.user.mobile", ""));
        account.setEmail(pref.getString("pref.user.email", ""));
        account.setToken(pref.getString("pref.user.token", ""));
        return account;
    }

    /**
     * 保存登录后的用户信息
     *
     * @param account 用户信息
     */
    public static void doLogin(Account_M account) {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("pref.user", Context.MODE_PRIVATE).edit();
        editor.putInt("pref.user.userid", account.getUserId());
        editor.putInt("pref.user.comid", account.getComId());
        editor.putString("pref.user.username", account.getUsername());
        editor.putString("pref.user.password", account.getPassword());
        editor.putString("pref.user.comname", account.getComName());
        editor.putString("pref.user.contact", account.getContact());
        editor.putString("pref.user.phone", account.getPhone());
        editor.putString("pref.user.mobile", account.getMobile());
        editor.putString("pref.user.email", account.getEmail());
        editor.putString("pref.user.token", account.getToken());
        // apply() writes to disk asynchronously, but getAccount and isLogin see the new values in
        // memory immediately.
        editor.apply();
    }

    /**
     * 保存Token
     *
     * @param token Token
     */
    public static void updateToken(String token) {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("pref.user", Context.MODE_PRIVATE).edit();
        editor.putString("pref.user.token", token);
        editor.apply();
    }

    /**
     * 注销用户信息
     */
    public static void doLogout() {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("pref.user", Context.MODE_PRIVATE).edit();
        // Removes every key in the user file, including the token and the stored password.
        editor.clear();
        editor.apply();
    }

    /**
     * 分享
     *
     * @param content 内容
     * @param url     跳转地址
     */
    public static void doShare(Context ctx, String title, String content, String imgUrl, String url) {
        // Configures a OnekeyShare panel that shares without showing the edit page. The same url
        // is used as both the link and the title link, and the app name is used as the site.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // 不显示编辑页
        oks.setSilent(true);
        // 标题
        oks.setTitle(title);
        // 图片的网络路径
        oks.setImageUrl(imgUrl);
        // 分享文本
        oks.setText(content);
        // 跳转地址
        oks.setUrl(url);
        // 标题的网络链接
        oks.setTitleUrl(url);
        // 分享此内容的网站名称
        oks.setSite(ctx.getString(R.string.app_name));

        // 启动分享GUI
        oks.show(ctx);
    }

    /**
     * 获得搜索历史记录
     *
     * @return 历史记录列表
     */
    public static List<String> getSearchHistory(String cacheKey) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("pref.pub", Context.MODE_PRIVATE);
        // The stored value is the JSON string array that addSearchHistory writes under the same
        // key.
        return JSON.parseArray(preferences.getString(cacheKey, ""), String.class);
    }

    /**
     * 清空搜索历史
     */
    public static void clearSearchHistory(String cacheKey) {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("pref.pub", Context.MODE_PRIVATE).edit();
        editor.remove(cacheKey);
        editor.apply();
    }

    /**
     * 添加搜索历史
     *
     * @param text 搜索内容
     */
    public static void addSearchHistory(String cacheKey, String text) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("pref.pub", Context.MODE_PRIVATE);
        // 获取原有历史记录
        String history = preferences.getString(cacheKey, "");
        List<String> result = new ArrayList<>();
        if (StringUtils.isNotEmpty(history)) {
            JSONArray jsonArray = JSON.parseArray(history);
            for (int i = 0; i < jsonArray.size(); i++) {
                result.add(jsonArray.getString(i));
            }
            int position = -1;
            boolean isContain = false;
            for (int i = 0; i < result.size(); i++) {
                if (text.equals(result.get(i))) {
                    position = i;
                    isContain = true;
                    break;
                }
            }
            // 包含
            if (isContain) {
                // An existing entry is swapped with the head rather than moved, so adding c to [a,
                // b, c] gives [c, b, a].
                if (position > 0) {
                    Collections.swap(result, position, 0);
                }
            } else {
                result.add(0, text);
            }
            // 数量超出则删除
            if (result.size() > 10) {
                // At most one item is added per call, so removing the last one keeps the list at
                // ten entries or fewer.
                result.remove(result.size() - 1);
            }
        } else {
            // With no stored history, the list simply starts with this one entry.
            result.add(text);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(cacheKey, JSON.toJSONString(result));
        editor.apply();
    }

    /**
     * When isPub is 1, a comType1Id of "2" or "2." maps to the PB factory type, and any other id,
     * including null or blank, maps to the plain factory type. Any other isPub value maps to the
     * buyer type.
     */
    private static int getShopType(String comType1Id, int isPub) {
        int type;
        if (isPub == 1) {
            if (JTool.isEmpty(comType1Id) || !comType1Id.equals("2") && !comType1Id.equals("2.")) {
                type = Constants.SHOP_TYPE_FACTORY;
            } else {
                type = Constants.SHOP_TYPE_PBFACTORY;
            }
        } else {
            type = Constants.SHOP_TYPE_BUYER;
        }
        return type;
    }

    /**
     * Each shop type opens a different activity with its own extra keys. The PB shop takes userId,
     * the factory shop takes comId, comName and userId as param1 to param3, and the buyer screen
     * takes userId as param.
     */
    public static void goShop(Context context, String comType1Id, int isPub, int userId, int comId, String comName) {
        int type = getShopType(comType1Id, isPub);

        switch (type) {
            case Constants.SHOP_TYPE_PBFACTORY:
                Intent pbShop = new Intent(context, PBShopActivity.class);
                pbShop.putExtra("userId", userId);
                context.startActivity(pbShop);
                break;

            case Constants.SHOP_TYPE_FACTORY:
                Intent comShop = new Intent(context, ComActivity.class);
                comShop.putExtra("param1", comId);
                comShop.putExtra("param2", comName);
                comShop.putExtra("param3", userId);
                context.startActivity(comShop);
                break;

            default:
                Intent buyShop = new Intent(context, BuyerActivity.class);
                buyShop.putExtra("param", userId);
                context.startActivity(buyShop);
                break;
        }
    }

    /**
     * 低版本系统下将字符串的字节按ISO-8859-1重新解码
     * @return 处理后的字符串
     */
    public static String codeChinese(String text) {
        // Only runs for non-empty text on systems below Lollipop (API 21); elsewhere, or when the
        // encoding is unsupported, the text is returned unchanged.
        if (StringUtils.isNotEmpty(text) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The bytes come from the platform default charset and are then read back as
                // ISO-8859-1, one character per byte.
                byte[] bytes = text.getBytes();

                return new String(bytes, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
