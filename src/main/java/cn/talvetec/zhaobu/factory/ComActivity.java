/*
 * Hosts one company's pages as four bottom tabs (brief, products, show, contact) plus the
 * company's "more" menu. onCreate reads comId, com and userId from the intent and adds the brief
 * fragment. For a logged-in visitor who is not the owner, it also posts a visitor record.
 * menuClick creates each other tab's fragment on first use and then only toggles visibility, so
 * loaded tabs keep their content. BriefFragment fills shareMap and calls setMoreClick; the menu
 * then offers sharing from shareMap, the BarcodeActivity screen for userId, and a launcher
 * shortcut that reopens the company through SplashActivity.
 */
package cn.talvetec.zhaobu.factory;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.SplashActivity;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.view.MyDialog;

import java.util.HashMap;
import java.util.Map;

public class ComActivity extends BaseActivity {

    /**
     * Read by BriefFragment to build its request; set from the intent extra "param1".
     */
    int comId;
    /**
     * The company name from "param2", shown as BriefFragment's title and used as the shortcut
     * label.
     */
    String com;
    /**
     * The shop owner's ID from "param3". When absent it is 0, which skips the visitor record and
     * is passed as is to BarcodeActivity.
     */
    int userId;
    private Fragment briefFragment = new BriefFragment();
    private Fragment productFragment = null;
    private Fragment showFragment = null;
    private Fragment contactFragment = null;
    /**
     * The array copies the field values at construction, so the three null slots are filled only
     * through this array in menuClick and the named fields stay null. Slot i holds the fragment
     * for menu tag i + 1.
     */
    Fragment[] fragments = new Fragment[]{briefFragment, productFragment, showFragment, contactFragment};
    private FragmentManager fragmentManager;
    /**
     * Index into fragments of the visible tab. It starts at 0 so onCreate adds the brief page.
     */
    private int tabIndex = 0;
    /**
     * Written by BriefFragment once its data loads (com, logo, url, username, brief) and read by
     * doShare.
     */
    Map<String, String> shareMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs' fragments are not restored after a recreation (rotation): they would read comId
        // before it is set below, and the brief tab is added afresh.
        super.onCreate(null);
        setContentView(R.layout.activity_com);

        // 获取信息
        comId = getIntent().getIntExtra("param1", 0);
        userId = getIntent().getIntExtra("param3", 0);
        com = getIntent().getStringExtra("param2");

        // 初始化fragment
        fragmentManager = getFragmentManager();
        // Only the brief fragment is added at start; the other slots are still null and are
        // created on demand.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.content, fragments[tabIndex]);

        transaction.commit();

        // 已登录时记录访客
        if (userId > 0 && MyTool.isLogin()) {
            // A visit is recorded only when a nonzero owner ID was passed, someone is logged in
            // and the viewer is not the owner, so owners viewing their own shop are not counted.
            int uid = MyTool.getAccount().getUserId();
            int ownerId = userId;

            if (uid != ownerId) {
                // 记录访客
                recordTask(ownerId, uid);
            }
        }

    }

    /**
     * 记录访客
     *
     * @param userId    店主ID
     * @param visitorId 访客ID
     */
    private void recordTask(int userId, int visitorId) {
        // A fire-and-forget POST: both callbacks ignore the outcome, so a failed record changes
        // nothing on screen.
        NetUtils.builder().url("http://app.cloth.example/record/visitor").add("userId", userId)
                .add("visitorId", visitorId).post(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String value) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 菜单栏点击
     *
     * @param view view
     */
    public void menuClick(final View view) {
        // The tab is chosen by the clicked view's tag, expected to be "1" to "4". A tag that isn't
        // an integer makes parseInt throw NumberFormatException. A numeric tag outside 1 to 4
        // leaves all four items off and commits an empty transaction.
        int tag = Integer.parseInt(view.getTag().toString());
        // All four items are reset to off first, so only the branch below turns one on.
        clearMenu();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 简介
        if (tag == 1) {
            // Each branch follows the same steps: create and add the tab's fragment if its slot is
            // null, then show it and hide every other fragment already created.
            tabIndex = 0;
            if (fragments[tabIndex] == null) {
                fragments[tabIndex] = new BriefFragment();
                transaction.add(R.id.content, fragments[tabIndex]);
            }
            for (int i = 0; i < fragments.length; i++) {
                if (i == tabIndex) {
                    transaction.show(fragments[i]);
                } else if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            }
            ((ImageView) findViewById(R.id.menu_img1)).setImageResource(R.drawable.com_menu1_on);
            ((TextView) findViewById(R.id.menu_txt1)).setTextColor(getResources().getColor(R.color.color_menu_on));
        }
        // 商品
        else if (tag == 2) {
            // Example, first tap on tag 2: slot 1 is null, so a ProductsFragment is added; the
            // loop shows slot 1, hides slot 0 and skips the null slots 2 and 3. A later tap reuses
            // the same instance.
            tabIndex = 1;
            if (fragments[tabIndex] == null) {
                fragments[tabIndex] = new ProductsFragment();
                transaction.add(R.id.content, fragments[tabIndex]);
            }
            for (int i = 0; i < fragments.length; i++) {
                if (i == tabIndex) {
                    transaction.show(fragments[i]);
                } else if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            }
            ((ImageView) findViewById(R.id.menu_img2)).setImageResource(R.drawable.com_menu2_on);
            ((TextView) findViewById(R.id.menu_txt2)).setTextColor(getResources().getColor(R.color.color_menu_on));
        }
        // 秀场
        else if (tag == 3) {
            tabIndex = 2;
            if (fragments[tabIndex] == null) {
                fragments[tabIndex] = new ShowFragment();
                transaction.add(R.id.content, fragments[tabIndex]);
            }
            for (int i = 0; i < fragments.length; i++) {
                if (i == tabIndex) {
                    transaction.show(fragments[i]);
                } else if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            }
            ((ImageView) findViewById(R.id.menu_img3)).setImageResource(R.drawable.com_menu3_on);
            ((TextView) findViewById(R.id.menu_txt3)).setTextColor(getResources().getColor(R.color.color_menu_on));
        }
        // 联系
        else if (tag == 4) {
            tabIndex = 3;
            if (fragments[tabIndex] == null) {
                fragments[tabIndex] = new ContactFragment();
                transaction.add(R.id.content, fragments[tabIndex]);
            }
            for (int i = 0; i < fragments.length; i++) {
                if (i == tabIndex) {
                    transaction.show(fragments[i]);
                } else if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            }
            ((ImageView) findViewById(R.id.menu_img4)).setImageResource(R.drawable.com_menu4_on);
            ((TextView) findViewById(R.id.menu_txt4)).setTextColor(getResources().getColor(R.color.color_menu_on));
        }

        // A single commit carries the add, show and hide steps queued above.
        transaction.commit();
    }

    /**
     * 清除菜单栏点击效果
     */
    private void clearMenu() {
        ((ImageView) findViewById(R.id.menu_img1)).setImageResource(R.drawable.com_menu1_off);
        ((TextView) findViewById(R.id.menu_txt1)).setTextColor(getResources().getColor(R.color.color_menu_off));
        ((ImageView) findViewById(R.id.menu_img2)).setImageResource(R.drawable.com_menu2_off);
        ((TextView) findViewById(R.id.menu_txt2)).setTextColor(getResources().getColor(R.color.color_menu_off));
        ((ImageView) findViewById(R.id.menu_img3)).setImageResource(R.drawable.com_menu3_off);
        ((TextView) findViewById(R.id.menu_txt3)).setTextColor(getResources().getColor(R.color.color_menu_off));
        ((ImageView) findViewById(R.id.menu_img4)).setImageResource(R.drawable.com_menu4_off);
        ((TextView) findViewById(R.id.menu_txt4)).setTextColor(getResources().getColor(R.color.color_menu_off));
    }

    // 返回按钮
    public void goBack(View view) {
        finish();
    }

    /**
     * 分享
     */
    private void doShare() {
        /*
        调用ShareSDK
         */
        final OnekeyShare sharer = new OnekeyShare();
        // Every share field comes from shareMap, which BriefFragment fills before it attaches the
        // menu that leads here.
        sharer.disableSSOWhenAuthorize();
        sharer.setSilent(true);
        //分享面板文字
        sharer.setTitle(shareMap.get("com"));
        //分享图片
        sharer.setImageUrl(shareMap.get("logo"));
        //分享的详细描述
        sharer.setText(shareMap.get("brief"));
        //分享的链接
        sharer.setUrl(shareMap.get("url"));
        //标题链接
        sharer.setTitleUrl(shareMap.get("url"));

        //来源
        sharer.setSite(getString(R.string.app_name));
        sharer.show(this);
    }

    /**
     * 添加桌面快捷方式
     *
     * @param name 名称
     */
    private void addShortcut(String name) {
        //创建快捷方式的广播
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        //快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

        //是否允许重复创建快捷方式
        shortcut.putExtra("duplicate", false);

        //指定当前的Activity为快捷方式启动的对象：
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        //设置附带参数
        shortcutIntent.putExtra("shotcut", true);
        // These extras ride on the shortcut's launch intent. Whatever reads them must use these
        // exact "shotcut" key spellings.
        shortcutIntent.putExtra("shotcut_userId", userId);
        shortcutIntent.putExtra("shotcut_comId", comId);
        shortcutIntent.putExtra("shotcut_com", com);

        // The shortcut starts SplashActivity rather than this activity, carrying the company's IDs
        // and name in the extras above.
        shortcutIntent.setClass(getApplicationContext(), SplashActivity.class);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //快捷方式的图标
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
                R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        //广播通知桌面去创建
        sendBroadcast(shortcut);

    }

    /**
     * 更多
     *
     * @param view 点击的view
     */
    void setMoreClick(View view) {
        // A new dialog is built on every tap and pinned to the top-left corner, 52dp below the top
        // edge.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MyDialog dialog = new MyDialog(ComActivity.this, R.style.menu_dialog);
                // 设置布局
                dialog.setLayoutResId(R.layout.menu_dialog);
                // 获取窗口
                Window window = dialog.getWindow();

                // 获取窗口对应的参数
                WindowManager.LayoutParams wl = window.getAttributes();
                // 设置x方向的偏移
                wl.x = 0;
                // 设置y方向的偏移
                wl.y = cn.talvetec.zhaobu.util.MyTool.dp2px(ComActivity.this, 52.0F);
                wl.gravity = Gravity.TOP | Gravity.START;
                // This first pass sets the position only. The width is applied in a second pass
                // after show(), from freshly read attributes, to stretch the dialog to the display
                // width.
                window.setAttributes(wl);

                // 设置点击外围可消除dialog
                dialog.setCanceledOnTouchOutside(true);
                // 设置dialog显示
                dialog.show();
                // 获取屏幕大小宽度
                Display display = getWindowManager().getDefaultDisplay();
                // 重新获取窗口参数
                wl = window.getAttributes();
                // 设置dialog的宽度为当前手机屏幕的宽度
                wl.width = display.getWidth();
                // 带上LayoutParams的宽度
                window.setAttributes(wl);

                // Each menu action hides the dialog before it acts.
                dialog.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.hide();
                        doShare();
                    }
                });

                dialog.findViewById(R.id.menu_barcode).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.hide();

                        // BarcodeActivity reads this owner ID from the "param" extra and requests
                        // the code with it.
                        Intent intent = new Intent(ComActivity.this, BarcodeActivity.class);
                        intent.putExtra("param", userId);
                        startActivity(intent);
                    }
                });

                dialog.findViewById(R.id.menu_desktop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.hide();
                        cn.talvetec.zhaobu.util.MyTool.showMsg("正在创建快捷方式", ComActivity.this);
                        // The toast appears as soon as the shortcut broadcast is requested,
                        // whatever the launcher then does with it.
                        addShortcut(com);
                    }
                });
            }
        });
    }

}
