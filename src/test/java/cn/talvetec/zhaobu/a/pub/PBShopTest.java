/*
 * Robolectric tests of a factory's shop screen against the stub server, opened from the intent
 * MyTool.goShop builds for factory 101. They cover the goods list opening a product and the dial
 * button, the brief tab and its photo grid, the contacts tab's dial, website and share actions, a
 * recreation that must keep one goods list, and leaving the screen while four requests are held.
 * Stub data fixes every number checked, such as product 301 and mobile 13800000101.
 */
package cn.talvetec.zhaobu.a.pub;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.global.model.Good_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.factory.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The wholesale-factory shop page (PBShopActivity and its tabs) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PBShopTest {

    /** Opens factory1's shop the way a list row does: MyTool.goShop with type "2.", isPub 1. */
    private static PBShopActivity openShop() {
        PBShopActivity shop = shopScreen().get();
        waitUntil("the shop header", () -> shows(shop, "吴江春亚纺织造厂"));
        return shop;
    }

    /** The goods row with the title, scrolled into view; -1 while not loaded. */
    private static int row(ListView list, String text) {
        // The adapter null check sits in the loop condition so the method returns -1 until goods
        // arrive.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(((Good_M) list.getAdapter().getItem(i)).getTitle())) {
                list.setSelection(i);
                // setSelection plus an explicit layout makes the list create a child view for that
                // row, which performItemClick needs.
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return i;
            }
        }
        return -1;
    }

    @Test
    public void goodsTabListsTheFactorysGoodsOpensOneAndCallsTheFactory() {
        PBShopActivity shop = openShop();
        ListView list = shop.findViewById(R.id.listView);
        waitUntil("the goods", () -> row(list, "190T春亚纺坯布1号") >= 0);
        int at = row(list, "190T春亚纺坯布1号");
        // Child views are indexed from the first visible position, hence at minus
        // getFirstVisiblePosition.
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, at);
        Intent product = started(shop);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(301, product.getIntExtra("param", 0));

        shop.findViewById(R.id.call_view).performClick();
        Intent dial = started(shop);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial uses the factory's mobile from the stub data.
        assertEquals("tel:13800000101", dial.getDataString());
    }

    @Test
    public void briefTabShowsTheProfileAndOpensAllPhotos() {
        PBShopActivity shop = openShop();
        shop.findViewById(R.id.tab1_txt).performClick();
        waitUntil("the brief", () -> shows(shop, "喷水织机120台") && shows(shop, "月产50万米")
                && shop.findViewById(R.id.photo_view).isShown());
        shop.findViewById(R.id.photo_view).performClick();
        Intent intent = started(shop);
        // userId 101 is the factory id given to goShop.
        assertEquals(101, intent.getIntExtra("userId", 0));
        PBShopPhotoActivity photos = Robolectric.buildActivity(PBShopPhotoActivity.class, intent).setup().get();
        GridView grid = photos.findViewById(R.id.gridView);
        waitUntil("the photos", () -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void contactsTabDialsOpensTheWebsiteAndTheShopShares() {
        PBShopActivity shop = openShop();
        shop.findViewById(R.id.tab2_txt).performClick();
        // The mobile is displayed grouped with spaces while the dial intent below carries plain
        // digits.
        waitUntil("the contacts", () -> shows(shop, "138 0000 0101") && shows(shop, "www.c201.example"));

        shop.findViewById(R.id.mobile_view).performClick();
        Intent dial = started(shop);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000101", dial.getDataString());

        shop.findViewById(R.id.website_view).performClick();
        Intent site = started(shop);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.c201.example", site.getDataString());

        shop.findViewById(R.id.nav_right).performClick();
        Intent chooser = started(shop);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps the real send intent; its text holds the main products and the
        // factory's page link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("主营产品：春亚纺") && text.contains("http://factory1.fabricmarket.example"));
    }

    /**
     * Builds the shop intent with goShop from a blank activity, checks it targets PBShopActivity
     * and returns the controller after setup, so callers can recreate or destroy it.
     */
    private static ActivityController<PBShopActivity> shopScreen() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MyTool.goShop(list, "2.", 1, 101, 201, "吴江春亚纺织造厂");
        Intent intent = started(list);
        assertEquals(PBShopActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PBShopActivity.class, intent).setup();
    }

    @Test
    public void rotatedShopShowsOneGoodsTabWithTheFactorysGoods() {
        ActivityController<PBShopActivity> screen = shopScreen();
        waitUntil("the shop header", () -> shows(screen.get(), "吴江春亚纺织造厂"));
        // Recreating after the first load checks that the rebuilt activity does not add a second
        // goods fragment into content.
        screen.recreate();
        ListView list = screen.get().findViewById(R.id.listView);
        waitUntil("the goods", () -> row(list, "190T春亚纺坯布1号") >= 0);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void leavingTheShopBeforeItsRepliesCrashesNothing() {
        List<ActivityController<PBShopActivity>> screen = new ArrayList<>();
        // Start opens the shop and both tabs, which together issue the four held calls; leave
        // destroys the activity before any reply, and the empty list means no late reply threw.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(4, () -> {
            screen.add(shopScreen());
            screen.get(0).get().findViewById(R.id.tab1_txt).performClick();
            screen.get(0).get().findViewById(R.id.tab2_txt).performClick();
        }, () -> screen.get(0).pause().stop().destroy(), "/pub/comBaseInfo", "/com/products", "/pub/PBShopBrief", "/pub/PBShopContact"));
    }
}
