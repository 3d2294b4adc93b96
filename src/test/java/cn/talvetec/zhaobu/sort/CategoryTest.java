/*
 * Tests the category tab of MainActivity down to a factory list and a shop, the category offers
 * opened from the home header and a product, and the factory browser's column fragments on a bare
 * activity. JUnit creates a new test instance per method, so every test gets a freshly set-up
 * MainActivity through the main field. row searches a view tree for a shown TextView with exactly
 * the given text and returns the RecyclerView item that holds it. tap waits for such a row and
 * clicks it. Two tests also hand TestSupport.repliesAfter steps that leave a screen before its
 * replies arrive and expect an empty list back.
 */
package cn.talvetec.zhaobu.sort;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.pub.OfferListActivity;
import cn.talvetec.zhaobu.factory.ComActivity;
import cn.talvetec.zhaobu.factory.ProductActivity;
import cn.talvetec.zhaobu.factory.ShopListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The category tab (categories -> factory list) and the offers of a category opened from the home header. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** The list row (RecyclerView item) holding a shown text exactly equal to the given one, or null. */
    public static View row(View root, String text) {
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window, so hidden columns never match.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            View v = root;
            // The climb stops at the direct child of a RecyclerView or at the window root. For
            // example, a title TextView inside an item LinearLayout inside a RecyclerView yields
            // that LinearLayout.
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            // A matching text outside any RecyclerView gives null here, so the search goes on to
            // later siblings instead of stopping.
            return v.getParent() instanceof RecyclerView ? v : null;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, so when the text appears in several rows
            // the first one in that order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(Activity activity, String text) {
        // Lists fill asynchronously, so the row is awaited first and then looked up again, because
        // the lambda's result is not kept.
        waitUntil(text, () -> row(activity.getWindow().getDecorView(), text) != null);
        row(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void categoryTabShowsTheTreeAndAChildOpensItsFactories() {
        // The category tab button is found by its view tag.
        main.getWindow().getDecorView().findViewWithTag("2").performClick();
        tap(main, "坯布");
        waitUntil("the letter grid", () -> row(main.findViewById(R.id.cate2WithLetterListView), "C") != null);
        tap(main, "春亚纺");
        Intent grid = started(main);
        assertEquals(ShopListActivity.class.getName(), grid.getComponent().getClassName());
        // The category is handed on as this string extra, in the same form the server data gives
        // it.
        assertEquals("2.17.", grid.getStringExtra("cate2Id"));

        // No letter-grid wait here: 服装面料 is tapped straight after its parent.
        tap(main, "面料");
        tap(main, "服装面料");
        Intent flat = started(main);
        assertEquals("9.1.", flat.getStringExtra("cate2Id"));
        Activity list = Robolectric.buildActivity(ShopListActivity.class, flat).setup().get();
        waitUntil("the factory of 服装面料", () -> shows(list, "绍兴柯桥美达面料"));
        // The category name is shown on the factory list as well as the factory itself.
        assertTrue(shows(list, "服装面料"));
        tap(list, "绍兴柯桥美达面料");
        Intent shop = started(list);
        assertEquals(ComActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(240, shop.getIntExtra("param1", 0));
    }

    @Test
    public void offersOfACategoryOpenFromTheHomeHeaderAndARowOpensTheProduct() {
        // The home header is added after setup, so the view is awaited before it is clicked.
        waitUntil("the home header", () -> main.findViewById(R.id.menu_purs) != null);
        main.findViewById(R.id.menu_purs).performClick();
        Intent intent = started(main);
        // The header's intent is built without checking its class, and the shown category name
        // stands in for that check.
        Activity offers = Robolectric.buildActivity(OfferListActivity.class, intent).setup().get();
        assertTrue(shows(offers, "春亚纺"));
        RecyclerView list = offers.findViewById(R.id.recyclerView);
        waitUntil("the offers", () -> list.getChildCount() > 1);
        // The first row's title is kept so the product screen can be matched against it after the
        // click.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();

        list.getChildAt(0).performClick();
        Intent product = started(offers);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ProductActivity.class, product).setup().get();
        waitUntil("the product", () -> shows(detail, title));
    }

    @Test
    public void leavingTheCategoryTabBeforeItsTreeComesCrashesNothing() {
        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
        // The count of 1 is the single tree request from /api/listSort that the tab click
        // triggers. The follow-up destroys the whole MainActivity before that reply is handled.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, () -> tabs.get().getWindow().getDecorView().findViewWithTag("2").performClick(),
                () -> tabs.pause().stop().destroy(), "/api/listSort"));
    }

    /** The factory browser's columns (sort/Factory*Fragment), which no screen hosts, on a bare activity. */
    @Test
    public void factorySortsShowTheLastParentsOnlyAndTheColumnsLeftBeforeTheirRepliesCrashNothing() {
        FactorySortFragment sorts = new FactorySortFragment();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // Adding the fragment and then reloading it with another parent gives two /pub/cateList
        // replies. The 3 entries counted afterwards are what "the last parents only" refers to.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(2, () -> {
            // commitNow attaches the fragment synchronously, so reload runs on a fragment that is
            // already added.
            host.get().getFragmentManager().beginTransaction().add(android.R.id.content, sorts).commitNow();
            sorts.reload("http://app.catalog.example/pub/cateList?parentId=9.");
        }, () -> { }, "/pub/cateList"));
        assertEquals(3, sorts.getListAdapter().getCount());

        // All three columns are added in one transaction, and their three replies come from the
        // two endpoints while the host is paused, stopped and destroyed.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(3, () -> host.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, new FactoryParentFragment()).add(android.R.id.content, new FactoryLetterFragment())
                .add(android.R.id.content, new FactorySortFragment()).commitNow(), () -> host.pause().stop().destroy(),
                "/pub/cateList", "/sort/letterList"));
    }
}
