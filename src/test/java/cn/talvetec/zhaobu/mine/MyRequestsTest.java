/*
 * Robolectric tests for the purchase-request screens reached from the mine tab: the list in
 * MyBuysActivity, BuyAddActivity for new requests and BuyEditActivity for edits. Rows to work on
 * are created either through BuyAddActivity or directly on the server with MineTiles.addRequest,
 * with System.nanoTime in each title so a test finds only its own rows. openMyBuys signs in and
 * taps the managePur tile once per test, then reuses that intent so later calls simply reopen the
 * list. The editor is started for result, and tests pass its result code back to the list by hand
 * with receiveResult, which is what makes the list show its toast and reload.
 */
package cn.talvetec.zhaobu.mine;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static cn.talvetec.zhaobu.mine.MineTiles.addRequest;
import static cn.talvetec.zhaobu.mine.MineTiles.base64;
import static cn.talvetec.zhaobu.mine.MineTiles.dragToEnd;
import static cn.talvetec.zhaobu.mine.MineTiles.login;
import static cn.talvetec.zhaobu.mine.MineTiles.mineTab;
import static cn.talvetec.zhaobu.mine.MineTiles.photo;
import static cn.talvetec.zhaobu.mine.MineTiles.row;
import static cn.talvetec.zhaobu.mine.MineTiles.tap;
import static cn.talvetec.zhaobu.mine.MineTiles.toast;
import static cn.talvetec.zhaobu.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.home.buy.BuyAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Mine tab, job 5: my purchase requests (MyBuysActivity with MyBuysAdapter, BuyEditActivity, BuyAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyRequestsTest {

    /**
     * JUnit builds a new test instance per method, so this is null at the start of every test and
     * set by the first openMyBuys.
     */
    private Intent myBuys;

    /**
     * Only the first call signs in; later calls in the same test ignore the user argument and
     * reuse the captured intent.
     */
    private ActivityController<MyBuysActivity> openMyBuys(String user) {
        if (myBuys == null) {
            login(user);
            myBuys = tap(mineTab(), R.id.managePur);
        }
        // Each call builds a fresh MyBuysActivity, which loads its list from the server again, so
        // changes seen after reopening are kept there rather than only in the old views.
        return Robolectric.buildActivity(MyBuysActivity.class, myBuys).setup();
    }

    private static String status(View row) {
        // The status view exposes its state as a content description: "寻找中" while a request is
        // open and "已找到" once it is closed.
        return String.valueOf(row.findViewById(R.id._status).getContentDescription());
    }

    @Test
    public void aNewRequestShowsInMyRequests() {
        String title = "新采购" + System.nanoTime();
        MyBuysActivity buys = openMyBuys("dyer1").get();
        // The nav_right button starts BuyAddActivity; the test builds that activity from the
        // captured intent.
        buys.findViewById(R.id.nav_right).performClick();
        BuyAddActivity add = Robolectric.buildActivity(BuyAddActivity.class, started(buys)).setup().get();
        ((TextView) add.findViewById(R.id.title)).setText(title);
        ((TextView) add.findViewById(R.id.quantity)).setText("5000米");
        view(add.getWindow().getDecorView(), "发布采购").performClick();
        waitUntil("the post", add::isFinishing);
        assertEquals("发布成功，等待管理员审核", toast());

        // The second call reuses the intent and opens a new list, which must now contain the
        // request just posted.
        MyBuysActivity again = openMyBuys("dyer1").get();
        waitUntil("the new request", () -> row(again.getListView(), title) != null);
    }

    @Test
    public void closingAndReopeningARequestIsKept() {
        String title = "关闭" + System.nanoTime();
        addRequest("dyer1", title);
        ListView list = openMyBuys("dyer1").get().getListView();
        waitUntil("my request", () -> row(list, title) != null);
        View row = row(list, title);
        assertEquals("寻找中", status(row));
        // Tapping the status toggles it; a closed request hides its _update button, and reopening
        // it shows the button again.
        row.findViewById(R.id._status).performClick();
        waitUntil("closed", () -> "已找到".equals(status(row)));
        assertFalse(row.findViewById(R.id._update).isShown());

        ListView again = openMyBuys("dyer1").get().getListView();
        waitUntil("closed after reopening", () -> row(again, title) != null && "已找到".equals(status(row(again, title))));
        row(again, title).findViewById(R.id._status).performClick();
        waitUntil("open again", () -> "寻找中".equals(status(row(again, title))));
        assertTrue(row(again, title).findViewById(R.id._update).isShown());
    }

    @Test
    public void refreshingARequestMovesItToTheTop() throws Exception {
        String older = "刷新甲" + System.nanoTime();
        String newer = "刷新乙" + System.nanoTime();
        addRequest("dyer1", older);
        // Times are kept to the second, so the pause puts the newer request a full second after
        // the older one and makes it sort first, as the next assertion expects.
        Thread.sleep(1100);
        addRequest("dyer1", newer);
        ActivityController<MyBuysActivity> controller = openMyBuys("dyer1");
        MyBuysActivity buys = controller.get();
        waitUntil("both", () -> row(buys.getListView(), older) != null);
        assertTrue(shows(buys.getListView().getChildAt(0), newer));

        // times are kept to the second: the refresh comes a second after the newer one was posted
        Thread.sleep(1100);
        row(buys.getListView(), older).findViewById(R.id._update).performClick();
        // The refresh replaces the activity: the wait first needs the controller to hold a
        // MyBuysActivity other than the one shown before, then needs the refreshed older title in
        // the top row.
        waitUntil("the list again, refreshed one first", () -> controller.get() != buys
                && controller.get().getListView().getChildCount() > 0
                && shows(controller.get().getListView().getChildAt(0), older));
    }

    @Test
    public void editingARequestKeepsItsTextAndUpToThreePhotos() throws Exception {
        String title = "修改前" + System.nanoTime();
        // Two Base64 JPEGs go into image0 and image1, leaving one free slot for the photo picked
        // below.
        addRequest("dyer1", title, base64(Color.RED), base64(Color.BLUE));
        MyBuysActivity buys = openMyBuys("dyer1").get();
        ListView list = buys.getListView();
        waitUntil("my request", () -> row(list, title) != null);
        View row = row(list, title);
        // A row click starts BuyEditActivity for result, so the intent is read with
        // getNextStartedActivityForResult.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent edit = shadowOf(buys).getNextStartedActivityForResult().intent;

        BuyEditActivity editor = Robolectric.buildActivity(BuyEditActivity.class, edit).setup().get();
        // image2 becomes visible once both stored photos have loaded.
        waitUntil("its two photos", () -> editor.findViewById(R.id.image2).isShown());
        assertEquals(title, ((TextView) editor.findViewById(R.id.title)).getText().toString());
        editor.findViewById(R.id.camera).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picked file is fed back as the camera button's result; with three photos now shown,
        // the camera button hides because three is the limit.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(Color.GREEN))));
        assertTrue(editor.findViewById(R.id.image3).isShown());
        assertFalse("no fourth photo", editor.findViewById(R.id.camera).isShown());
        ((TextView) editor.findViewById(R.id.title)).setText(title + "改");
        view(editor.getWindow().getDecorView(), "保存").performClick();
        waitUntil("the save", editor::isFinishing);

        // The editor's result code is handed to the list as the system would on finish; the list
        // then shows the submit toast and reloads with the new title.
        shadowOf(buys).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        assertEquals("提交成功，等待管理员审核", toast());
        waitUntil("the new title", () -> row(list, title + "改") != null);
        // Reopening with the same intent loads the request from the server again, showing that all
        // three photos were saved.
        BuyEditActivity reopened = Robolectric.buildActivity(BuyEditActivity.class, edit).setup().get();
        waitUntil("three photos kept", () -> reopened.findViewById(R.id.image3).isShown());
    }

    @Test
    public void anEditWithoutATitleIsRefused() {
        login("buyer1");
        // The edit intent is built directly with "param" instead of coming from a row click, so
        // the editor opens without the list.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), BuyEditActivity.class).putExtra("param", 503);
        BuyEditActivity editor = Robolectric.buildActivity(BuyEditActivity.class, edit).setup().get();
        waitUntil("the request", () -> editor.findViewById(R.id.layout_content).isShown());
        ((TextView) editor.findViewById(R.id.title)).setText(" ");
        view(editor.getWindow().getDecorView(), "保存").performClick();
        assertEquals("品名不能为空", toast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theLastPageEndsTheList() {
        ListView list = openMyBuys("buyer1").get().getListView();
        // buyer1 has more than one page: over 20 items first, more after one drag, and the end
        // toast after the next.
        waitUntil("the first page", () -> list.getCount() > 20);
        dragToEnd(list);
        waitUntil("the second page", () -> list.getAdapter().getCount() > 21);
        dragToEnd(list);
        waitUntil("the end", () -> "已经没有数据了".equals(toast()));
        // After the end, the last child shown is the request titled "采购桃皮绒22".
        assertTrue(shows(list.getChildAt(list.getChildCount() - 1), "采购桃皮绒22"));
    }

    @Test
    public void aFailedNextPageKeepsItsRetryWhenScrolledAgain() {
        MyBuysActivity buys = openMyBuys("buyer1").get();
        MineTiles.failedNextPageKeepsItsRetry(buys, buys.getListView());
    }

    @Test
    public void afterAnEditAtTheEndTheReloadedListPagesAgain() {
        MyBuysActivity buys = openMyBuys("buyer1").get();
        ListView list = buys.getListView();
        waitUntil("the first page", () -> list.getCount() > 20);
        dragToEnd(list);
        waitUntil("the second page", () -> list.getAdapter().getCount() > 21);
        dragToEnd(list);
        waitUntil("the end", () -> "已经没有数据了".equals(toast()));

        View last = list.getChildAt(list.getChildCount() - 1);
        // The last row of the final page is edited and saved unchanged; the save alone makes the
        // list reload from page 1.
        list.performItemClick(last, list.getPositionForView(last), 0);
        Intent edit = shadowOf(buys).getNextStartedActivityForResult().intent;
        BuyEditActivity editor = Robolectric.buildActivity(BuyEditActivity.class, edit).setup().get();
        waitUntil("the request", () -> editor.findViewById(R.id.layout_content).isShown());
        view(editor.getWindow().getDecorView(), "保存").performClick();
        waitUntil("the save", editor::isFinishing);
        shadowOf(buys).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        // The reload has finished once the content layout is visible and at least 20 items are
        // counted.
        waitUntil("page 1 again", () -> buys.findViewById(R.id.layout_content).isShown() && list.getCount() >= 20);
        // the drag that lands at the end is the one that loads the next page
        waitUntil("page 2 again", () -> {
            // Drags only while 21 or fewer items are counted, so once the second page has arrived
            // no further drag asks for another.
            if (list.getCount() <= 21) {
                dragToEnd(list);
            }
            return list.getCount() > 21;
        });
    }
}
