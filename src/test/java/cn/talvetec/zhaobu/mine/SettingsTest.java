/*
 * Drives the settings screen under Robolectric through its list rows. Each test builds
 * SettingActivity, taps a row found by its label, and builds the next screen from the intent that
 * row started. Results are read from toasts, dialogs and started intents. The password change is
 * also checked by logging out and signing in again with the new password. Typing, tapping, waiting
 * on background work and switching the network off come from TestSupport and AccountTest helpers.
 */
package cn.talvetec.zhaobu.mine;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static cn.talvetec.zhaobu.mine.AccountTest.register;
import static cn.talvetec.zhaobu.mine.AccountTest.tap;
import static cn.talvetec.zhaobu.mine.AccountTest.toast;
import static cn.talvetec.zhaobu.mine.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.mine.reg.AgreementActivity;
import cn.talvetec.zhaobu.mine.settings.AdviceActivity;
import cn.talvetec.zhaobu.mine.settings.ItemsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: change password, feedback, update check, service and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Settings as the mine tab opens it (no extras), with the row of this label tapped. */
    private static SettingActivity settingsRow(String label) {
        // Builds a fresh settings screen on each call, so two calls in one test tap rows on two
        // separate activities.
        return settingsRow(Robolectric.buildActivity(SettingActivity.class).setup(), label);
    }

    /**
     * Only row views the RecyclerView has laid out are searched, so a label in an undrawn row
     * counts as missing. The first row whose view shows the label is clicked, and the search stops
     * there.
     */
    private static SettingActivity settingsRow(ActivityController<SettingActivity> controller, String label) {
        SettingActivity settings = controller.get();
        RecyclerView list = settings.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), label)) {
                list.getChildAt(i).performClick();
                return settings;
            }
        }
        // Putting the label in the message names the row that was not found, rather than failing
        // later on a null.
        throw new AssertionError("no row " + label);
    }

    /**
     * Takes the intent the starting screen sent and checks that it targets the expected class. The
     * new screen is then built with that very intent, so its extras arrive as they would in the
     * app.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The text of the screen's own toast (AdviceActivity draws it in common_toast). */
    private static String customToast() {
        // Reaches into the latest toast's custom view. This throws if that toast has no view or no
        // such text view, so plain toasts are read with AccountTest's toast() instead.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneSignsIn() {
        // A base-36 nanosecond suffix gives each run a new username, so registration does not
        // clash with an account left by an earlier run.
        String username = "pw" + Long.toString(System.nanoTime(), 36);
        // The phone number goes in as the intent's param extra. The isLogin check below confirms a
        // session exists before settings are opened.
        register(new Intent().putExtra("param", "13911112222"), username, "old123");
        assertTrue(MyTool.isLogin());

        EditPasswordActivity edit = open(settingsRow("修改密码"), EditPasswordActivity.class);
        type(edit, R.id._oldPassword, "wrong1");
        type(edit, R.id._newPassword, "new456");
        type(edit, R.id._rePassword, "new456");
        tap(edit, "保存");
        // The wrong old password must be refused and the form must stay open, so the same screen
        // serves for the second attempt.
        waitUntil("the refusal", () -> "原密码错误".equals(toast()));
        assertFalse(edit.isFinishing());

        // Only the old password changes here; the new and repeated fields still hold new456 from
        // the first attempt.
        type(edit, R.id._oldPassword, "old123");
        // Starts TestSupport's network observation just before the save whose request
        // sentOverHttps checks below.
        TestSupport.observeNetwork();
        tap(edit, "保存");
        waitUntil("the change", edit::isFinishing);
        assertEquals("密码修改成功", toast());
        TestSupport.sentOverHttps("/user/editPassword");

        // Signing in again with the new password shows the change reached the server, not only the
        // local account.
        MyTool.doLogout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id._username, username);
        type(login, R.id._password, "new456");
        tap(login, "登录");
        waitUntil("the login with the new password", login::isFinishing);
        assertEquals(username, MyTool.getAccount().getUsername());
    }

    @Test
    public void changePasswordLoggedOutAsksToSignInAndThenOffersTheLogout() {
        MyTool.doLogout();
        // While logged out, the bottom view must not be shown.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        assertFalse(controller.get().findViewById(R.id.bottomView).isShown());
        // When logged out, the change-password row leads to the login screen instead of the edit
        // form.
        LoginActivity login = open(settingsRow(controller, "修改密码"), LoginActivity.class);
        type(login, R.id._username, "seller1");
        type(login, R.id._password, "123456");
        tap(login, "登录");
        waitUntil("the login", login::isFinishing);
        // Pausing and resuming the same settings screen makes it read the login again, after which
        // the bottom view must be shown.
        controller.pause().resume();
        assertTrue(controller.get().findViewById(R.id.bottomView).isShown());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheRest() {
        // Only the contact is filled, so the first submit has to be refused for empty content.
        AdviceActivity advice = open(settingsRow("我有建议"), AdviceActivity.class);
        type(advice, R.id._contact, "13900009999");
        tap(advice, "提交");
        // Checked at once with no wait, so this refusal has to come without a server round trip.
        assertEquals("详细内容不能为空", customToast());

        type(advice, R.id._content, "希望能按地区筛选工厂");
        tap(advice, "提交");
        // The screen finishing marks the server's answer to the filled-in feedback.
        waitUntil("the feedback sent", advice::isFinishing);
        assertEquals("提交成功", customToast());
    }

    @Test
    public void updateCheckOffersTheServersNewerVersionThenKnowsItIsTheNewest() {
        // One controller is kept so that all three update checks run on the same settings screen.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = settingsRow(controller, "检查更新");
        // The current-version label shows as soon as the row is tapped, before the server answers.
        assertTrue(shows(settings, "当前版本："));
        waitUntil("the new version", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the started intent for the assertions after
        // the wait.
        Intent[] download = new Intent[1];
        // Waits until the positive button's action has started an activity; started yields null
        // until then.
        waitUntil("the download", () -> (download[0] = started(settings)) != null);
        assertEquals(Intent.ACTION_VIEW, download[0].getAction());
        assertEquals("http://www.fabric-market.example/download/app-1.1.apk", download[0].getDataString());

        // Raising the installed versionCode in the shadow package manager makes the next check
        // find the server's version no newer than the app's.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
        settingsRow(controller, "检查更新");
        waitUntil("the answer", () -> "版本已是最新".equals(toast()));

        // With the network off, the same row must report a connection failure instead of a dialog
        // or the up-to-date toast.
        offline(() -> {
            settingsRow(controller, "检查更新");
            waitUntil("the failure", () -> "网络连接失败".equals(toast()));
        });
    }

    @Test
    public void serviceAndPrivacyRowsOpenTheirPages() {
        // Each settingsRow(label) call builds a new settings screen, so the second row is tapped
        // on a fresh one.
        ItemsActivity items = open(settingsRow("服务协议"), ItemsActivity.class);
        assertTrue(shows(items, "服务条款"));
        AgreementActivity agreement = open(settingsRow("隐私政策"), AgreementActivity.class);
        assertTrue(shows(agreement, "隐私政策"));
    }
}
