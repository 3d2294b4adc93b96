/*
 * Robolectric tests that drive the mine tab of MainActivity through signing in, registering,
 * signing out and the splash screen's token check, against the server the app talks to. A started
 * screen is never run on its own: each test reads the intent the current activity started and
 * builds the next activity from it, so extras pass on as they would on a device. Signing in either
 * goes through LoginActivity or stores an account directly with MyTool.doLogin. The MainActivity
 * controller is kept in a field so that backToMain and the shutdown lambdas act on the same
 * instance that mineTab built.
 */
package cn.talvetec.zhaobu.mine;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.SplashActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.a.pub.PBShopActivity;
import cn.talvetec.zhaobu.factory.BarcodeActivity;
import cn.talvetec.zhaobu.home.buy.BuyAddActivity;
import cn.talvetec.zhaobu.mine.manage.ShopManageActivity;
import cn.talvetec.zhaobu.mine.offer.MyGoodsActivity;
import cn.talvetec.zhaobu.mine.quote.MyQuoteBuysActivity;
import cn.talvetec.zhaobu.mine.reg.RegActivity;
import cn.talvetec.zhaobu.mine.visitor.MyVisitorsActivity;
import cn.talvetec.zhaobu.sort.ShopCategoryApplyActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The mine tab, signing in (right and wrong password, the 303 web account), registering, signing out, the start-up token check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Replaced on each mineTab call; backToMain and the destroy lambdas always act on the most
     * recently built MainActivity.
     */
    private ActivityController<MainActivity> main;

    /** The app's main screen with the mine tab (tag "3") tapped. */
    private MainActivity mineTab() {
        // setup() runs the whole start-up (create, start, resume, visible), so the tab views exist
        // before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((View) main.get().findViewById(R.id.menu_img4).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Back on the main screen after the screen it started has closed. */
    private void backToMain() {
        // Pausing and then resuming stands in for returning from a finished screen, so
        // MainActivity goes through onResume again and redraws the mine card for the current
        // account.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What LoginActivity keeps for seed user factory1. */
    static void signInFactory1(String token) {
        // These values are what the later checks look for: userId 101 in the preview tile's extra,
        // the company and contact on the mine card, and the token in the moment page path.
        Account_M a = new Account_M();
        a.setUsername("factory1");
        a.setPassword("123456");
        a.setUserId(101);
        a.setComId(201);
        a.setComName("吴江春亚纺织造厂");
        a.setContact("王建国");
        a.setMobile("13800000101");
        a.setToken(token);
        MyTool.doLogin(a);
    }

    /**
     * Finds the view under the decor view by its visible text, so buttons can be pressed without
     * knowing their ids.
     */
    static void tap(Activity activity, String text) {
        TestSupport.view(activity.getWindow().getDecorView(), text).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        // The button hands its tap on through the main looper, so without the idle the dialog's
        // listener would not yet have run when press returns.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills and sends RegActivity, started as the SMS page starts it (extra "param" = the phone). */
    static RegActivity register(Intent intent, String username, String password) {
        // The company name is the username plus a suffix, which keeps each registered shop's card
        // distinguishable; registerFromTheMineTab later waits for exactly that text.
        RegActivity reg = Robolectric.buildActivity(RegActivity.class, intent).setup().get();
        type(reg, R.id._username, username);
        type(reg, R.id._password, password);
        type(reg, R.id._comName, username + "纺织");
        type(reg, R.id._contact, "刘先生");
        tap(reg, "注册");
        // Waits for any toast, success or refusal, so both registration tests can use this; the
        // caller checks which text came.
        waitUntil("the reply to the registration", () -> toast() != null);
        return reg;
    }

    /**
     * The _login tile starts LoginActivity, and LoginActivity is built from that captured intent.
     * The helper returns without waiting, so callers wait for finishing or for a toast themselves.
     */
    private LoginActivity loginFrom(MainActivity activity, String username, String password) {
        activity.findViewById(R.id._login).performClick();
        Intent intent = started(activity);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id._username, username);
        type(login, R.id._password, password);
        tap(login, "登录");
        return login;
    }

    @Test
    public void mineTabLoggedOutOffersLoginAndEveryTileAsksForIt() {
        MainActivity activity = mineTab();
        assertTrue(activity.findViewById(R.id.login_view).isShown());
        assertFalse(activity.findViewById(R.id.com_view).isShown());

        // Each of these eleven tiles, when clicked while logged out, must start LoginActivity
        // instead of its own screen.
        int[] tiles = {R.id._login, R.id.manageMoment, R.id.manageProduct, R.id.previewShop, R.id.addPur, R.id.managePur,
                R.id.factoryQuote, R.id.shareShop, R.id.visitor, R.id.shopQr, R.id.join};
        for (int id : tiles) {
            activity.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        }
        // Settings is the one tile that opens without an account.
        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void mineTabLoggedInShowsTheShopAndOpensEachTile() {
        // The account is stored before MainActivity is built, so the mine tab finds it on its
        // first display.
        signInFactory1("tok-factory1");
        MainActivity activity = mineTab();
        waitUntil("the shop card", () -> shows(activity, "吴江春亚纺织造厂") && shows(activity, "王建国"));
        assertFalse(activity.findViewById(R.id.login_view).isShown());
        // The logo arrives after the card text, so it needs its own wait until a drawable is set.
        waitUntil("the logo", () -> ((ImageView) activity.findViewById(R.id.logo)).getDrawable() != null);

        // Each pair is a tile's view id and the activity class its click must start.
        Object[][] tiles = {{R.id.com_view, ShopManageActivity.class}, {R.id.manageProduct, MyGoodsActivity.class},
                {R.id.addPur, BuyAddActivity.class}, {R.id.managePur, MyBuysActivity.class},
                {R.id.factoryQuote, MyQuoteBuysActivity.class}, {R.id.visitor, MyVisitorsActivity.class},
                {R.id.shopQr, BarcodeActivity.class}, {R.id.join, ShopCategoryApplyActivity.class},
                {R.id.settings, SettingActivity.class}};
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), started(activity).getComponent().getClassName());
        }

        activity.findViewById(R.id.shareShop).performClick();
        // The share tile starts a chooser; the text to share sits in the wrapped EXTRA_INTENT and
        // must hold the shop address for factory1.
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://factory1.bolt-market.example"));

        activity.findViewById(R.id.manageMoment).performClick();
        // The moment tile opens a mini-program page instead of an activity; its path carries
        // quit=1 and the account's token.
        assertTrue(DCUniMPSDK.getInstance().getLastPagePath().startsWith("pages/moment/manage?quit=1&token=tok-factory1"));

        activity.findViewById(R.id.previewShop).performClick();
        // The one-element array lets the lambda keep the intent it found. The start comes only
        // after a network reply, hence the wait.
        Intent[] shop = new Intent[1];
        waitUntil("the shop page", () -> (shop[0] = started(activity)) != null);
        assertEquals(PBShopActivity.class.getName(), shop[0].getComponent().getClassName());
        // 101 is the userId that signInFactory1 stored.
        assertEquals(101, shop[0].getIntExtra("userId", 0));
    }

    @Test
    public void shopInfoAnsweredAfterTheMainScreenClosedIsDropped() {
        // repliesAfter gets the action that sends /manage/shopManageInfo and the shutdown to run
        // before the reply arrives; the empty list expected means no part of that reply reached
        // the destroyed screen.
        signInFactory1("tok-factory1");
        // the mine card's shop info
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, this::mineTab,
                () -> main.pause().stop().destroy(), "/manage/shopManageInfo"));
        // the preview tile's
        MainActivity activity = mineTab();
        waitUntil("the shop card", () -> shows(activity, "吴江春亚纺织造厂"));
        // Same check for the second request of shop info, the one the preview tile sends.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, () -> activity.findViewById(R.id.previewShop).performClick(),
                () -> main.pause().stop().destroy(), "/manage/shopManageInfo"));
    }

    @Test
    public void rightPasswordSignsInAndTheMineTabShowsTheShop() {
        MainActivity activity = mineTab();
        // Network observation starts before the login so that sentOverHttps can check the
        // /user/userLogin request afterwards.
        TestSupport.observeNetwork();
        LoginActivity login = loginFrom(activity, "seller1", "123456");
        waitUntil("the login", login::isFinishing);
        assertEquals("登录成功", toast());
        TestSupport.sentOverHttps("/user/userLogin");
        // 102 and "tok-seller1" come from the server's reply, since the test typed only the
        // username and password.
        assertEquals(102, MyTool.getAccount().getUserId());
        assertEquals("tok-seller1", MyTool.getAccount().getToken());

        backToMain();
        waitUntil("the shop card", () -> shows(activity, "盛泽锦程面料行") && shows(activity, "李秀英"));
        assertFalse(activity.findViewById(R.id.login_view).isShown());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessageAndForgotPasswordDials() {
        // A wrong password shows the server's message as a toast, stores no account and keeps
        // LoginActivity open.
        LoginActivity login = loginFrom(mineTab(), "seller1", "654321");
        waitUntil("the refusal", () -> "用户名或密码错误".equals(toast()));
        assertFalse(MyTool.isLogin());
        assertFalse(login.isFinishing());

        // An empty password is refused before any request is sent, so the toast is checked at once
        // without waiting.
        type(login, R.id._password, "");
        tap(login, "登录");
        assertEquals("密码不能为空", toast());

        // The forgot-password link starts an ACTION_DIAL intent with a fixed tel: number instead
        // of a screen.
        tap(login, "忘记密码？");
        Intent dial = started(login);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000-000", dial.getData().toString());
    }

    @Test
    public void webAccountIsOfferedTheMobileAccessApplication() {
        LoginActivity login = loginFrom(mineTab(), "olduser", "123456");
        // Waits for both a dialog and its title, since only the dialog titled "申请转入" is the one
        // offered for the 303 web account.
        waitUntil("the 303 dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "申请转入".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(MyTool.isLogin());

        TestSupport.observeNetwork();
        // Here the negative button sends the access application; the account stays signed out and
        // LoginActivity stays open.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the application", () -> "申请已提交，请等待管理员审核".equals(toast()));
        assertFalse(login.isFinishing());
        TestSupport.sentOverHttps("/manage/appAccountApply");
    }

    @Test
    public void registerFromTheMineTabCreatesTheAccountAndSignsIn() {
        MainActivity activity = mineTab();
        activity.findViewById(R.id._reg).performClick();
        // The register tile first asks for the phone in a dialog whose view is an EditText; its
        // positive button starts RegActivity.
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(sms).getView()).setText("13912345678");
        press(sms, DialogInterface.BUTTON_POSITIVE);
        Intent intent = started(activity);
        assertEquals(RegActivity.class.getName(), intent.getComponent().getClassName());

        // The base-36 nanoTime makes the username new on every run, so the server cannot refuse it
        // as taken the way registeringATakenUsernameIsRefused expects for factory1.
        String username = "reg" + Long.toString(System.nanoTime(), 36);
        TestSupport.observeNetwork();
        RegActivity reg = register(intent, username, "pw1234");
        TestSupport.sentOverHttps("/user/reg");
        // The phone typed into the dialog reaches RegActivity through its intent and is shown
        // there.
        assertTrue(shows(reg, "13912345678"));
        waitUntil("the registration", reg::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals(username, MyTool.getAccount().getUsername());
        assertEquals("13912345678", MyTool.getAccount().getMobile());

        backToMain();
        waitUntil("the new shop card", () -> shows(activity, username + "纺织") && shows(activity, "刘先生"));
    }

    @Test
    public void registeringATakenUsernameIsRefused() {
        // The intent is built by hand with the phone in "param", as the SMS page would build it;
        // factory1 already exists, so the server refuses it.
        RegActivity reg = register(new Intent().putExtra("param", "13900000001"), "factory1", "pw1234");
        assertEquals("用户名已存在", toast());
        assertFalse(reg.isFinishing());
        assertFalse(MyTool.isLogin());
    }

    @Test
    public void signOutFromSettingsReturnsTheMineTabToLoggedOutAndTheNextAccountSharesItsOwnShop() {
        signInFactory1("tok-factory1");
        MainActivity activity = mineTab();
        waitUntil("the shop card", () -> shows(activity, "吴江春亚纺织造厂"));
        activity.findViewById(R.id.settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(activity)).setup().get();
        // bottomView is shown while an account is signed in and hidden after the sign-out
        // confirmed below.
        assertTrue(settings.findViewById(R.id.bottomView).isShown());

        tap(settings, "退出登录");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse(settings.findViewById(R.id.bottomView).isShown());
        assertFalse(MyTool.isLogin());

        backToMain();
        assertTrue(activity.findViewById(R.id.login_view).isShown());
        assertFalse(activity.findViewById(R.id.com_view).isShown());

        // A second account signs in after the sign-out; its share text must name seller1, so
        // nothing of factory1's shop may survive the switch.
        LoginActivity login = loginFrom(activity, "seller1", "123456");
        waitUntil("the login", login::isFinishing);
        backToMain();
        waitUntil("the other shop card", () -> shows(activity, "盛泽锦程面料行"));
        activity.findViewById(R.id.shareShop).performClick();
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://seller1.bolt-market.example"));
    }

    @Test
    public void tokenCheckAtStartSignsOutAnUnknownTokenAndKeepsAValidOne() throws Exception {
        // first start after install: the app clears what an older version kept
        Robolectric.buildActivity(SplashActivity.class).setup();

        // With an unknown token, the splash still starts MainActivity at once; the sign-out
        // follows only when the check's reply comes back.
        signInFactory1("tok-unknown");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        waitUntil("the sign-out", () -> !MyTool.isLogin());

        signInFactory1("tok-factory1");
        // A valid token gives no event to wait for, so the test sleeps 1.5 seconds for the check's
        // reply, idles the main looper to run its callback, and then asserts the account is still
        // kept.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyTool.isLogin());
        assertEquals("tok-factory1", MyTool.getAccount().getToken());
    }
}
