/*
 * Drives the Mine tab's visitors screen under Robolectric. A visit made by opening another shop
 * shows up in the owner's list and leads back to the visitor's shop, and the list pages until the
 * server has no more. A recycled row resets its logo, and a logged-out user is sent to log in.
 * Each test first logs in as a seeded account or logs out, then builds activities from the intents
 * that taps and clicks produce, waiting on server data with waitUntil rather than assuming it has
 * arrived.
 */
package cn.talvetec.zhaobu.mine.visitor;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static cn.talvetec.zhaobu.mine.MineTiles.dragToEnd;
import static cn.talvetec.zhaobu.mine.MineTiles.login;
import static cn.talvetec.zhaobu.mine.MineTiles.mineTab;
import static cn.talvetec.zhaobu.mine.MineTiles.placeholder;
import static cn.talvetec.zhaobu.mine.MineTiles.row;
import static cn.talvetec.zhaobu.mine.MineTiles.tap;
import static cn.talvetec.zhaobu.mine.MineTiles.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.factory.ComActivity;
import cn.talvetec.zhaobu.mine.LoginActivity;
import cn.talvetec.zhaobu.util.JSONTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mine tab, job 7: my visitors (MyVisitorsActivity with MyVisitorsAdapter, MyVisitorHelpActivity). */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    @Test
    public void aVisitToMyShopIsListedAndOpensTheVisitorsShop() {
        // yarn1 opens dyer1's shop page the way goShop does
        login("yarn1");
        // param3 is 104, the same userId queried just below, so the wait watches the visitor list
        // of the shop that was opened.
        Robolectric.buildActivity(ComActivity.class, new Intent(RuntimeEnvironment.getApplication(), ComActivity.class)
                .putExtra("param1", 204).putExtra("param2", "盛泽永鑫印染厂").putExtra("param3", 104)).setup();
        // Polling the feed until it names the visiting company keeps the owner's screen from
        // loading before the visit is stored. String.valueOf turns a null feed into "null", so
        // contains just fails and the wait goes on.
        waitUntil("the visit recorded", () -> String.valueOf(JSONTool.readJSONFeed(
                "http://app.textile-market.example/manage/myVisitors?userId=104")).contains("恒力化纤经销部"));

        login("dyer1");
        // Building the screen from the intent the visitor tile returns also checks that the tile
        // targets this activity.
        Activity visitors = Robolectric.buildActivity(MyVisitorsActivity.class, tap(mineTab(), R.id.visitor)).setup().get();
        ListView list = visitors.findViewById(R.id.listView);
        waitUntil("the visitor", () -> row(list, "恒力化纤经销部") != null);
        assertTrue(shows(visitors, "总浏览量："));

        visitors.findViewById(R.id.layout_detail).performClick();
        // started(visitors) picks up the intent the detail click launched, and building it lets
        // the help page's text be checked.
        Activity help = Robolectric.buildActivity(MyVisitorHelpActivity.class, started(visitors)).setup().get();
        assertTrue(shows(help, "企业网页版：dyer1.textile-market.example"));

        View row = row(list, "恒力化纤经销部");
        // The position is taken from the row view itself, so the click goes through the list's
        // item listener as a real tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent shop = started(visitors);
        assertEquals(ComActivity.class.getName(), shop.getComponent().getClassName());
        // 205 and 105 belong to the visitor, not the 204 and 104 of the shop that was visited.
        assertEquals(205, shop.getIntExtra("param1", 0));
        assertEquals(105, shop.getIntExtra("param3", 0));
    }

    @Test
    public void theLastPageOfVisitorsEndsTheList() {
        login("seller1");
        ListView list = Robolectric.buildActivity(MyVisitorsActivity.class, tap(mineTab(), R.id.visitor)).setup().get()
                .findViewById(R.id.listView);
        waitUntil("the first page", () -> list.getCount() > 20);
        assertFalse("the loading footer takes no taps", list.getAdapter().isEnabled(list.getCount() - 1));
        dragToEnd(list);
        // The bound is only one above the first wait's, so any growth of the list after the drag
        // passes it.
        waitUntil("the second page", () -> list.getAdapter().getCount() > 21);
        dragToEnd(list);
        waitUntil("the end", () -> "已经没有数据了".equals(toast()));
        // With the list dragged to its end, its bottom child is a visitor row rather than the
        // loading footer.
        assertTrue(shows(list.getChildAt(list.getChildCount() - 1), "桃源天成23织造有限公司"));
    }

    @Test
    public void aRowViewReboundToAnUnloadedVisitorShowsThePlaceholderWhileItsLogoLoads() {
        login("seller1");
        ListView list = Robolectric.buildActivity(MyVisitorsActivity.class, tap(mineTab(), R.id.visitor)).setup().get()
                .findViewById(R.id.listView);
        // The && keeps getChildAt(0) from being read while the list is still empty, when it would
        // return null.
        waitUntil("the first logo", () -> list.getChildCount() > 0 && !placeholder(list.getChildAt(0).findViewById(R.id._image)));
        View first = list.getChildAt(0);
        // The first row's view, whose logo has already loaded, is rebound to the next-to-last
        // entry, whose logo has not been fetched. The assert then requires the adapter to reset
        // the image instead of keeping the old logo.
        list.getAdapter().getView(list.getCount() - 2, first, list);
        assertTrue(placeholder(first.findViewById(R.id._image)));
    }

    @Test
    public void loggedOutTheVisitorsTileAsksToLogIn() {
        MyTool.doLogout();
        Activity main = mineTab();
        assertTrue(main.findViewById(R.id.login_view).isShown());
        // While logged out, the same tile yields a LoginActivity intent instead of the visitors
        // screen.
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.visitor).getComponent().getClassName());
    }
}
