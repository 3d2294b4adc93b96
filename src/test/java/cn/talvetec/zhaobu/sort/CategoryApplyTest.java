/*
 * Tests the Mine tab's category application screen and the tab's share, QR code, WeChat group and
 * moments tiles. The application screen holds three list fragments, for parent categories, first
 * letters and sub-categories, which the helpers find through its fragment manager. openApply logs
 * in, builds the screen from the join tile's intent and waits until all three columns have rows,
 * the state most tests start from. The tests about leaving early or tapping quickly pass
 * TestSupport.repliesAfter a count, a step, a follow-up step and the endpoints involved, and
 * require an empty list back.
 */
package cn.talvetec.zhaobu.sort;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static cn.talvetec.zhaobu.mine.MineTiles.login;
import static cn.talvetec.zhaobu.mine.MineTiles.mineTab;
import static cn.talvetec.zhaobu.mine.MineTiles.row;
import static cn.talvetec.zhaobu.mine.MineTiles.tap;
import static cn.talvetec.zhaobu.mine.MineTiles.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.factory.BarcodeActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Mine tab, job 8: apply to join a category, share my shop, its QR code, the WeChat group, the moments page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryApplyTest {

    /**
     * Set by openApply or directly by a test, and the column helpers read it, so they only work
     * once the screen has been built.
     */
    private ShopCategoryApplyActivity apply;

    /**
     * The parent column is looked up by tag and the other two by container id. A fragment not yet
     * added gives null and fails at getListView, which is why callers wait for rows first.
     */
    private ListView list(String tag, int id) {
        ListFragment f = (ListFragment) (tag != null ? apply.getFragmentManager().findFragmentByTag(tag)
                : apply.getFragmentManager().findFragmentById(id));
        return f.getListView();
    }

    private ListView parents() {
        // The id 0 is never used because a tag is given.
        return list("parentCategoryFragment", 0);
    }

    private ListView letters() {
        return list(null, R.id.letterFragment);
    }

    private ListView subs() {
        return list(null, R.id.sortFragment);
    }

    private static void tapRow(ListView list, String text) {
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private void openApply(String user) {
        login(user);
        apply = Robolectric.buildActivity(ShopCategoryApplyActivity.class, tap(mineTab(), R.id.join)).setup().get();
        // Waiting for a row in each column means the default parent has been loaded together with
        // its letters and sub-categories. A test that taps earlier would hit empty lists.
        waitUntil("the three columns", () -> row(parents(), "坯布") != null && row(letters(), "C") != null
                && row(subs(), "雪纺") != null);
    }

    @Test
    public void applyingForACategoryIsSent() {
        openApply("factory1");
        // The first parent is checked by default, without any tap.
        assertEquals(0, parents().getCheckedItemPosition());
        tapRow(letters(), "C");
        // Requiring 雪纺 gone as well as 春亚纺 present shows the sub column was replaced by the letter
        // C's list rather than added to.
        waitUntil("the C categories", () -> row(subs(), "春亚纺") != null && row(subs(), "雪纺") == null);
        tapRow(subs(), "春亚纺");
        // Recording starts right before the save click, so the later check covers the request that
        // the save sends.
        TestSupport.observeNetwork();
        apply.findViewById(R.id._save).performClick();
        waitUntil("the answer", () -> "申请已提交，请等待审核".equals(toast()));
        // A successful apply closes the screen itself.
        assertTrue(apply.isFinishing());
        TestSupport.sentOverHttps("/sys/apply");
    }

    @Test
    public void leavingBeforeTheColumnsComeCrashesNothing() {
        login("factory1");
        // Only built, not set up, so that repliesAfter can run setup as its step and then pause,
        // stop and destroy the screen. The three endpoints are the column requests the screen
        // makes on opening.
        ActivityController<ShopCategoryApplyActivity> screen = Robolectric.buildActivity(ShopCategoryApplyActivity.class, tap(mineTab(), R.id.join));
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(3, screen::setup, () -> screen.pause().stop().destroy(),
                "/sort/parentList", "/sort/letterList", "/sort/sortList"));
    }

    @Test
    public void onlyTheLastLetterTappedShowsItsCategories() {
        openApply("factory1");
        // Two letter taps in a row each ask /sort/sortList for categories, hence the count of 2.
        // The follow-up does nothing because the screen stays open.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(2, () -> {
            tapRow(letters(), "C");
            tapRow(letters(), "N");
        }, () -> { }, "/sort/sortList"));
        waitUntil("the N categories", () -> row(subs(), "尼丝纺") != null);
        // Exactly 2 rows means the earlier reply for C was not mixed into the N list.
        assertEquals(2, subs().getCount());
    }

    @Test
    public void withoutASubCategoryTheApplyIsRefusedAndOtherParentsHaveNoLetters() {
        openApply("factory1");
        apply.findViewById(R.id._save).performClick();
        // Read without waiting, so the refusal toast is shown synchronously by the click when no
        // sub-category is chosen.
        assertEquals("请选择分类", toast());
        tapRow(parents(), "纺织原料");
        waitUntil("the yarn categories", () -> row(subs(), "涤纶长丝") != null && row(subs(), "雪纺") == null);
        // This parent's sub-categories come without a letter column, which is hidden.
        assertFalse(letters().isShown());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void aStalePasswordIsRefusedByTheServer() {
        login("factory1");
        Account_M account = MyTool.getAccount();
        account.setPassword("654321");
        // doLogin saves the account with the altered password, so the apply request is sent with
        // it.
        MyTool.doLogin(account);
        // Built directly rather than through openApply, whose login call would run after the
        // password change.
        apply = Robolectric.buildActivity(ShopCategoryApplyActivity.class, tap(mineTab(), R.id.join)).setup().get();
        waitUntil("the sub-categories", () -> row(subs(), "雪纺") != null);
        tapRow(subs(), "雪纺");
        apply.findViewById(R.id._save).performClick();
        waitUntil("the refusal", () -> "帐号或密码错误".equals(toast()));
        assertFalse(apply.isFinishing());
    }

    @Test
    public void myShopIsSharedAndShowsItsQrCode() {
        login("factory1");
        Activity main = mineTab();
        waitUntil("my shop", () -> shows(main, "吴江春亚纺织造厂"));
        Intent share = tap(main, R.id.shareShop);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // A chooser intent carries the actual ACTION_SEND intent in EXTRA_INTENT, and the shop
        // address is read from there.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://factory1.bolt-market.example"));

        Intent qr = tap(main, R.id.shopQr);
        assertEquals(101, qr.getIntExtra("param", 0));
        Activity barcode = Robolectric.buildActivity(BarcodeActivity.class, qr).setup().get();
        // The QR image arrives later than setup, so the wait is for a drawable to appear.
        waitUntil("the QR code", () -> ((ImageView) barcode.findViewById(R.id.barcode)).getDrawable() != null);
        assertTrue(shows(barcode, "吴江春亚纺织造厂"));
    }

    @Test
    public void theWechatGroupIdIsCopied() {
        login("factory1");
        mineTab().findViewById(R.id.wxQun).performClick();
        // The group tile shows a dialog, and ShadowDialog returns the most recently shown one,
        // which holds the copy button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx_group_demo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theMomentsPageOpensWithMyAccount() {
        login("factory1");
        mineTab().findViewById(R.id.manageMoment).performClick();
        // The expected path combines factory1's token, mobile, company name and contact. The same
        // string must also appear as text in the latest dialog.
        String path = "pages/moment/manage?quit=1&token=tok-factory1&mobile=13800000101&comName=吴江春亚纺织造厂&contact=王建国";
        assertEquals(path, DCUniMPSDK.getInstance().getLastPagePath());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), path));
    }
}
