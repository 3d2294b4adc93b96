/*
 * Covers the seller's goods under Robolectric. This includes the list opened from the mine tab
 * with its paging and row menus, and the add and edit forms with their category picker and photos.
 * It also covers choosing the shop's main category and uploading a product sheet. Helpers log in
 * by writing an account locally and build each screen from the intent the previous screen started.
 * Category picks and photos go back to the form as activity results. Outcomes are read from
 * toasts, the list adapter and the server's stored data. Tests that post offers use new titles and
 * delete some of them again, leaving the data other tests read as it was.
 */
package cn.talvetec.zhaobu.mine.offer;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.bean.Offer;
import cn.talvetec.zhaobu.factory.ComActivity;
import cn.talvetec.zhaobu.factory.ProductActivity;
import cn.talvetec.zhaobu.mine.SellAddActivity;
import cn.talvetec.zhaobu.util.JSONTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/** My goods (list, row menu, post, edit) and the shop's main category, as the mine tab opens them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyGoodsTest {

    /**
     * No server call is made here: the account goes straight into MyTool, with a shop name made
     * from the username. The password is not checked at this point; a wrong one only shows up once
     * a save reaches the server.
     */
    private static void login(int userId, int comId, String username, String password) {
        Account_M a = new Account_M();
        a.setUserId(userId);
        a.setComId(comId);
        a.setUsername(username);
        a.setPassword(password);
        a.setComName(username + "的店");
        MyTool.doLogin(a);
    }

    /** the main screen on its mine tab */
    private static MainActivity mineTab() {
        // The parent of the fourth menu icon is the mine tab. Idling the main looper lets the tab
        // switch finish before callers tap the tab's views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.menu_img4).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** the mine tab's "my goods" tile */
    private static MyGoodsActivity myGoods() {
        MainActivity main = mineTab();
        // The tile starts MyGoodsActivity. It is built from that intent and returned once its
        // content layout is shown.
        main.findViewById(R.id.manageProduct).performClick();
        MyGoodsActivity goods = Robolectric.buildActivity(MyGoodsActivity.class, started(main)).setup().get();
        waitUntil("my goods", () -> goods.findViewById(R.id.layout_content).isShown());
        return goods;
    }

    /** whether my goods holds an offer of this title */
    private static boolean lists(MyGoodsActivity goods, String title) {
        // Checks the adapter's data rather than drawn rows, so an offer in an undrawn row is still
        // found.
        for (Offer o : goods.adapter.getDataList()) {
            if (o.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    private static View row(MyGoodsActivity goods, String title) {
        ListView list = goods.findViewById(R.id.listView);
        // Looks only among drawn rows. Returns null when no drawn row shows the title, which
        // delete relies on to see the row gone.
        int at = position(list, title);
        return at < 0 ? null : list.getChildAt(at);
    }

    /** my goods' add button: the goods form, or the main-category screen when the shop has none */
    private static Intent addButton(MyGoodsActivity goods) {
        // The screen the button starts depends on the shop's data, so the wait lasts until any
        // intent has been started.
        goods.findViewById(R.id.nav_right).performClick();
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = started(goods)) != null);
        return next[0];
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** the screen started for a result (taken off both of Robolectric's started lists) */
    private static Intent forResult(Activity a) {
        // The for-result entry is the one returned, because receiveResult needs that intent as its
        // request.
        started(a);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** the form's category row, then in the picker a row of one column (letters or parents) and a sub-category */
    private static GoodsCategoryActivity pickCategory(Activity form, int column, String first, String sub) {
        form.findViewById(R.id.view_category).performClick();
        Intent pick = forResult(form);
        GoodsCategoryActivity picker = Robolectric.buildActivity(GoodsCategoryActivity.class, pick).setup().get();
        // The sub list and the first column are ListFragments found by layout id; column selects
        // either the letters fragment or the parents fragment.
        ListView subs = ((ListFragment) picker.getFragmentManager().findFragmentById(R.id.subsFragment)).getListView();
        ListView firsts = ((ListFragment) picker.getFragmentManager().findFragmentById(column)).getListView();
        // Waits until the first column shows the wanted row and the sub list has a non-empty
        // adapter from its first load.
        waitUntil("the subs", () -> position(firsts, first) >= 0 && subs.getAdapter() != null && subs.getAdapter().getCount() > 0);
        int at = position(firsts, first);
        firsts.performItemClick(firsts.getChildAt(at), at, at);
        // Also waits until every adapter row is drawn, so the rows searched belong to the redrawn
        // list for the tapped entry.
        waitUntil("the sub " + sub, () -> position(subs, sub) >= 0 && subs.getAdapter().getCount() == subs.getChildCount());
        int to = position(subs, sub);
        subs.performItemClick(subs.getChildAt(to), to, to);
        // Picking a sub must close the picker at once; its result is then delivered to the form by
        // hand.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    private static void pickCategory(Activity form, String letter, String sub) {
        pickCategory(form, R.id.lettersFragment, letter, sub);
    }

    /**
     * Returns the index of the first drawn row showing the text, or -1 when none does.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        return -1;
    }

    /** the form's add-photo row, and a picked JPEG of one colour */
    private static void addPhoto(Activity form, int color) throws Exception {
        form.findViewById(R.id.view_imageAdd).performClick();
        Intent pick = forResult(form);
        // A 60x40 picture of one colour. Rows later sample its pixel at (20, 20), which lies
        // inside it.
        Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        File file = new File(form.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** fills the cloth section (坯布/成品) of a goods form */
    private static void cloth(Activity form, String title) {
        // Fills every field that the refusals test shows to be required, plus the price and the
        // detail.
        type(form, R.id._title, title);
        type(form, R.id._js, "75D");
        type(form, R.id._ws, "150D");
        type(form, R.id._gg, "230T");
        type(form, R.id._kz, "120");
        type(form, R.id._mf, "150cm");
        type(form, R.id._price, "6.5");
        type(form, R.id._detail, "现货");
    }

    private static void save(Activity form, String toast) {
        form.findViewById(R.id._save).performClick();
        // Waits for exactly this toast text, so any other outcome of the save ends in a timeout
        // here.
        waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** posts cloth goods of the given title through my goods' add button, with one red photo */
    private static void post(String title) throws Exception {
        // For this account the add button starts the goods form directly; a shop without a main
        // category gets another screen.
        Intent add = addButton(myGoods());
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class, add).setup().get();
        cloth(form, title);
        pickCategory(form, "C", "春亚纺");
        addPhoto(form, Color.RED);
        save(form, "添加成功");
    }

    /** Deletes the offer of this title through its row's menu. */
    private static void delete(MyGoodsActivity goods, String title) {
        // The row must be drawn. Its menu reveals the delete item, and the confirm dialog that
        // follows is accepted.
        View row = row(goods, title);
        row.findViewById(R.id._menu).performClick();
        row.findViewById(R.id._delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the row gone", () -> row(goods, title) == null);
    }

    /** the row's picture as loaded from the server (not the placeholder), or null */
    private static Bitmap photo(View row) {
        Drawable d = row == null ? null : ((ImageView) row.findViewById(R.id._image)).getDrawable();
        // A loaded picture is a BitmapDrawable that was not created from the noimg placeholder
        // resource.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.noimg ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void myGoodsShowsMyOffersWithPhotosAndLoadsTheLastPageOnScroll() {
        login(102, 202, "seller1", "123456");
        MyGoodsActivity goods = myGoods();
        ListView list = goods.findViewById(R.id.listView);
        // The first page holds 20 offers.
        assertEquals(20, goods.adapter.getCount());
        // One drawn row with a loaded photo is enough here.
        waitUntil("the rows' photos", () -> IntStream.range(0, list.getChildCount()).anyMatch(i -> photo(list.getChildAt(i)) != null));
        assertTrue(shows(list.getChildAt(0), "日期："));
        // The last list item is the loading footer, and it must not be clickable.
        assertFalse("the loading footer takes no taps", list.getAdapter().isEnabled(list.getCount() - 1));

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports the list as scrolled to its end: first item 0, with all 21 items (20 offers plus
        // the footer) visible, then the idle state. This makes the list load page 2.
        scroll.onScroll(list, 0, 21, 21);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("page 2", () -> goods.adapter.getCount() > 20);
        int count = goods.adapter.getCount();
        // The same end-of-list report with the new count must, when no page is left, show the
        // no-more-data toast and leave the count unchanged.
        scroll.onScroll(list, 0, count + 1, count + 1);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(count, goods.adapter.getCount());
    }

    @Test
    public void rowMenuRefreshesDeletesAndEditsAnOffer() throws Exception {
        login(101, 201, "factory1", "123456");
        post("菜单测试甲");
        // Posts are more than a second apart so that the posting order decides their order in the
        // list.
        Thread.sleep(1100);
        post("菜单测试乙");
        Thread.sleep(1100);
        MyGoodsActivity goods = myGoods();
        ListView list = goods.findViewById(R.id.listView);
        // The later post is at the top of the list.
        assertTrue(shows(list.getChildAt(0), "菜单测试乙"));

        View older = row(goods, "菜单测试甲");
        older.findViewById(R.id._menu).performClick();
        // The refresh item moves the older offer to the top, both on this screen and in a newly
        // opened list.
        older.findViewById(R.id._update).performClick();
        waitUntil("the refreshed offer on top", () -> shows(list.getChildAt(0), "菜单测试甲"));
        assertTrue(shows(myGoods().<ListView>findViewById(R.id.listView).getChildAt(0), "菜单测试甲"));

        delete(goods, "菜单测试乙");
        // A newly opened list must not hold the deleted offer at all.
        assertFalse(lists(myGoods(), "菜单测试乙"));

        View kept = row(goods, "菜单测试甲");
        kept.findViewById(R.id._menu).performClick();
        kept.findViewById(R.id._edit).performClick();
        // The edit intent and the add button's intent below carry the same param value for this
        // account.
        Intent edit = started(goods);
        assertEquals(GoodsEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2", edit.getStringExtra("param"));

        assertEquals("2", addButton(goods).getStringExtra("param"));
    }

    /** whether each shown row of a title seen before shows the photo first seen for it */
    private static boolean ownPhotos(ListView list, Map<String, Integer> seen) {
        // True when every drawn row either has a title not in seen, or shows a loaded photo whose
        // (20, 20) pixel equals the one first recorded for that title.
        return IntStream.range(0, list.getChildCount()).allMatch(i -> {
            Bitmap b = photo(list.getChildAt(i));
            Integer first = seen.get(((TextView) list.getChildAt(i).findViewById(R.id._title)).getText().toString());
            // && binds tighter than ||, so a known title needs both a loaded photo and a matching
            // pixel.
            return first == null || b != null && first == b.getPixel(20, 20);
        });
    }

    @Test
    public void rowsKeepTheirOwnPhotosAfterRefreshAndDelete() throws Exception {
        login(102, 202, "seller1", "123456");
        // the row deleted is one of its own: the seed's rows are read by other parts' tests
        String own = "照片测试" + System.nanoTime();
        post(own);
        Thread.sleep(1100);
        MyGoodsActivity goods = myGoods();
        ListView list = goods.findViewById(R.id.listView);
        // The first three rows must all have photos before their pixels are recorded.
        waitUntil("the rows' photos", () -> IntStream.range(0, 3).allMatch(i -> photo(list.getChildAt(i)) != null));
        Map<String, Integer> seen = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            seen.put(((TextView) list.getChildAt(i).findViewById(R.id._title)).getText().toString(), photo(list.getChildAt(i)).getPixel(20, 20));
        }

        String third = ((TextView) list.getChildAt(2).findViewById(R.id._title)).getText().toString();
        // Refreshing the third row moves it to the top, so the row views are rebound to other
        // offers. Each must end up showing its own offer's photo.
        list.getChildAt(2).findViewById(R.id._menu).performClick();
        list.getChildAt(2).findViewById(R.id._update).performClick();
        waitUntil("the refreshed row on top", () -> shows(list.getChildAt(0), third));
        waitUntil("each row with its own photo", () -> ownPhotos(list, seen));

        // Deleting this test's own offer shifts the rows again, and the same check is repeated.
        delete(goods, own);
        waitUntil("each row with its own photo", () -> ownPhotos(list, seen));
    }

    @Test
    public void aBoxTickedByHandStaysWithItsRowWhenTheRowViewIsRebound() {
        login(102, 202, "seller1", "123456");
        MyGoodsActivity goods = myGoods();
        ListView list = goods.findViewById(R.id.listView);
        // Turns on the per-row checkboxes directly through the adapter.
        goods.adapter.showCheckBoxes();
        waitUntil("the boxes", () -> list.getChildAt(0).findViewById(R.id.layout_check).isShown());
        View first = list.getChildAt(0);
        first.findViewById(R.id._check).performClick();

        // Rebinding row 0 into its own view must keep the tick made by hand.
        goods.adapter.getView(0, first, list);
        assertTrue(((CheckBox) first.findViewById(R.id._check)).isChecked());
        // Binding row 1 into the same view must not carry the tick over. The adapter data marks
        // only the first offer as checked.
        goods.adapter.getView(1, first, list);
        assertTrue(goods.adapter.getDataList().get(0).isChecked());
        assertFalse(goods.adapter.getDataList().get(1).isChecked());
    }

    @Test
    public void postingGoodsStoresThemWithTheirPhotosInMyGoodsAndOnMyShopPage() throws Exception {
        login(102, 202, "seller1", "123456");
        Intent add = addButton(myGoods());
        // For this account the add intent carries param 9, and the form shows the cloth section:
        // warp field shown, spec hidden.
        assertEquals("9", add.getStringExtra("param"));
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class, add).setup().get();
        assertTrue(form.findViewById(R.id._js).isShown());
        assertFalse(form.findViewById(R.id._spec).isShown());
        cloth(form, "新品雪纺面料");
        pickCategory(form, "X", "雪纺");
        assertTrue(shows(form, "雪纺"));
        addPhoto(form, Color.BLUE);
        addPhoto(form, Color.GREEN);
        // With three photos added, a fourth tap on the add row is refused with a toast.
        addPhoto(form, Color.YELLOW);
        form.findViewById(R.id.view_imageAdd).performClick();
        assertEquals("最多添加3张图片", ShadowToast.getTextOfLatestToast());
        save(form, "添加成功");
        assertTrue(form.isFinishing());

        MyGoodsActivity goods = myGoods();
        waitUntil("its photo", () -> photo(row(goods, "新品雪纺面料")) != null);
        // The row shows the first photo added, the blue one; the channel ranges allow for JPEG
        // loss.
        int pixel = photo(row(goods, "新品雪纺面料")).getPixel(20, 20);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60);

        MainActivity main = mineTab();
        // The mine tab's preview starts the shop page. There, the second menu tab and then the
        // products switch bring up the goods list.
        main.findViewById(R.id.previewShop).performClick();
        Intent[] shop = new Intent[1];
        waitUntil("my shop page", () -> (shop[0] = started(main)) != null);
        ComActivity page = Robolectric.buildActivity(ComActivity.class, shop[0]).setup().get();
        ((View) page.findViewById(R.id.menu_img2).getParent()).performClick();
        waitUntil("the shop's goods", () -> page.findViewById(R.id.products_menu_switch).isShown());
        page.findViewById(R.id.products_menu_switch).performClick();
        waitUntil("the goods on my shop page", () -> shows(page, "新品雪纺面料"));
    }

    @Test
    public void shopWithoutMainCategoryChoosesOneThenGetsTheGoodsForm() {
        login(107, 207, "newshop1", "123456");
        MyGoodsActivity none = myGoods();
        // This account's shop has no goods yet and no main category.
        assertTrue(shows(none, "暂无产品"));
        Intent choose = addButton(none);
        assertEquals(ShopCategoryParentsActivity.class.getName(), choose.getComponent().getClassName());
        ShopCategoryParentsActivity parents = Robolectric.buildActivity(ShopCategoryParentsActivity.class, choose).setup().get();
        // Saving before any row is picked is refused.
        parents.findViewById(R.id._save).performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        ListView list = parents.findViewById(R.id.listView);
        waitUntil("the main categories", () -> position(list, "服装辅料") >= 0);
        int at = position(list, "服装辅料");
        list.performItemClick(list.getChildAt(at), at, at);
        // The list keeps the tapped row as a checked item.
        assertTrue("the picked row shows as checked", list.isItemChecked(at));
        parents.findViewById(R.id._save).performClick();
        Intent[] next = new Intent[1];
        waitUntil("the goods form", () -> (next[0] = started(parents)) != null);
        // Saving the main category starts the goods form with param 8.
        assertEquals("8", next[0].getStringExtra("param"));
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class, next[0]).setup().get();
        assertTrue(form.findViewById(R.id._js).isShown());

        // a shop of this type picks the goods' parent category too: 原料 brings the raw-material section
        GoodsCategoryActivity picker = pickCategory(form, R.id.parentsFragment, "原料", "棉纱");
        // The first and third rows of the parents column must not share a text colour.
        ListView parentRows = ((ListFragment) picker.getFragmentManager().findFragmentById(R.id.parentsFragment)).getListView();
        assertNotEquals(((TextView) parentRows.getChildAt(0).findViewById(R.id._option)).getCurrentTextColor(),
                ((TextView) parentRows.getChildAt(2).findViewById(R.id._option)).getCurrentTextColor());
        assertTrue(shows(form, "棉纱"));
        // After picking that parent, the spec field is shown and the warp field is hidden, in
        // place of the cloth section.
        assertTrue(form.findViewById(R.id._spec).isShown());
        assertFalse(form.findViewById(R.id._js).isShown());

        // Now that a main category is saved, the add button goes straight to the goods form.
        assertEquals(GoodsAddActivity.class.getName(), addButton(myGoods()).getComponent().getClassName());
    }

    @Test
    public void editingGoodsFillsTheFormAndSavesTheChange() throws Exception {
        login(101, 201, "factory1", "123456");
        post("待修改坯布");
        MyGoodsActivity goods = myGoods();
        View r = row(goods, "待修改坯布");
        r.findViewById(R.id._menu).performClick();
        r.findViewById(R.id._edit).performClick();
        GoodsEditActivity form = Robolectric.buildActivity(GoodsEditActivity.class, started(goods)).setup().get();
        // The form loads the offer from the server; the title appearing marks that load done.
        waitUntil("the form filled", () -> "待修改坯布".equals(((TextView) form.findViewById(R.id._title)).getText().toString()));
        assertEquals("75D", ((TextView) form.findViewById(R.id._js)).getText().toString());
        assertEquals("120", ((TextView) form.findViewById(R.id._kz)).getText().toString());
        assertTrue(shows(form, "春亚纺"));
        // The photo strip is shown once the offer's photo has loaded.
        waitUntil("its photo", () -> form.findViewById(R.id.view_images).isShown());

        type(form, R.id._title, "已修改坯布");
        type(form, R.id._mf, "160cm");
        type(form, R.id._price, "12.5");
        TestSupport.observeNetwork();
        save(form, "修改成功");
        assertTrue(form.isFinishing());
        // The edit's save request must have gone over HTTPS.
        TestSupport.sentOverHttps("/manage/editGoods");
        MyGoodsActivity after = myGoods();
        assertTrue(lists(after, "已修改坯布"));
        assertFalse(lists(after, "待修改坯布"));
        ListView list = after.findViewById(R.id.listView);
        int at = position(list, "已修改坯布");
        // Tapping the row opens the product page, which must show the new price per metre.
        list.performItemClick(list.getChildAt(at), at, at);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, started(after)).setup().get();
        waitUntil("the new bulk price on the product page", () -> shows(product, "12.5元/米"));

        // a seed offer's weight reads back as number and unit, as the form saves it
        Intent seed = new Intent(form, GoodsEditActivity.class).putExtra("param", "2").putExtra("offerId", 301);
        // Built directly with param 2 and a seed offer id, without going through the list.
        GoodsEditActivity seedForm = Robolectric.buildActivity(GoodsEditActivity.class, seed).setup().get();
        waitUntil("the seed offer", () -> shows(seedForm, "190T春亚纺坯布1号"));
        // The weight field holds only the number, without its unit.
        assertEquals("65", ((TextView) seedForm.findViewById(R.id._kz)).getText().toString());
    }

    @Test
    public void goodsFormShowsTheLastTappedLettersSubsAndSendsOnlyTheKeptPhotos() throws Exception {
        login(102, 202, "seller1", "123456");
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class, addButton(myGoods())).setup().get();
        form.findViewById(R.id.view_category).performClick();
        Intent pick = forResult(form);
        GoodsCategoryActivity picker = Robolectric.buildActivity(GoodsCategoryActivity.class, pick).setup().get();
        ListView subs = ((ListFragment) picker.getFragmentManager().findFragmentById(R.id.subsFragment)).getListView();
        ListView letters = ((ListFragment) picker.getFragmentManager().findFragmentById(R.id.lettersFragment)).getListView();
        // Waits until both letters are drawn and the sub list has its first adapter.
        waitUntil("the letters", () -> position(letters, "C") >= 0 && position(letters, "X") >= 0 && subs.getAdapter() != null);
        // two letters tapped before the first one's sub-categories are back
        ListAdapter shown = subs.getAdapter();
        // The adapter held before the taps; a different adapter later means the subs were
        // replaced.
        int c = position(letters, "C");
        int x = position(letters, "X");
        letters.performItemClick(letters.getChildAt(c), c, c);
        // X is tapped straight after C, before C's answer arrives.
        letters.performItemClick(letters.getChildAt(x), x, x);
        waitUntil("X's sub-categories", () -> subs.getAdapter() != shown && position(subs, "雪纺") >= 0);
        // C's answer, even if it comes after X's, must not replace X's subs.
        assertEquals("none of C's", -1, position(subs, "春亚纺"));
        int to = position(subs, "雪纺");
        subs.performItemClick(subs.getChildAt(to), to, to);
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // a save that fails, the third photo deleted, a save that goes through: two photos are stored
        String title = "删图面料" + System.nanoTime();
        cloth(form, title);
        addPhoto(form, Color.RED);
        addPhoto(form, Color.GREEN);
        addPhoto(form, Color.BLUE);
        // Sending HTTPS through this local proxy address makes the save fail with the
        // connection-failure toast.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            save(form, "网络连接失败");
        } finally {
            // Cleared in finally, so later requests, in this test and in others, go out directly
            // again.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // Long-clicking the third photo and confirming deletes it. Idling the looper lets the
        // strip update before the second save.
        form.findViewById(R.id._image2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(form, "添加成功");
        // The offer id is found in a newly opened list by the test's unique title.
        int offerId = myGoods().adapter.getDataList().stream().filter(o -> o.getTitle().equals(title)).findFirst().get().getOfferId();
        // Reads the stored offer straight from the server to check its photo slots.
        JSONObject stored = JSON.parseObject(JSONTool.readJSONFeed("http://app.fabric-trade.example/manage/goods?paramInt1=" + offerId));
        assertFalse(stored.getString("photo1").isEmpty());
        assertEquals("", stored.getString("photo2"));
        // gone again, so the shop's goods stay as the other parts' tests read them
        delete(myGoods(), title);
    }

    @Test
    public void subCategoriesAnsweredAfterThePickerClosedAreDropped() throws Exception {
        login(102, 202, "seller1", "123456");
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class, addButton(myGoods())).setup().get();
        form.findViewById(R.id.view_category).performClick();
        // The controller is kept so that the picker can be destroyed while its request is still
        // running.
        ActivityController<GoodsCategoryActivity> picker = Robolectric.buildActivity(GoodsCategoryActivity.class, forResult(form)).setup();
        ListView subs = ((ListFragment) picker.get().getFragmentManager().findFragmentById(R.id.subsFragment)).getListView();
        ListView letters = ((ListFragment) picker.get().getFragmentManager().findFragmentById(R.id.lettersFragment)).getListView();
        waitUntil("the letters", () -> position(letters, "C") >= 0 && subs.getAdapter() != null);
        int c = position(letters, "C");
        // TestSupport.repliesAfter must report no replies for the sub-categories request when the
        // tap on C is followed by closing the picker.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, () -> letters.performItemClick(letters.getChildAt(c), c, c),
                () -> picker.pause().stop().destroy(), "/manage/getGoodsCategorySubs"));
    }

    @Test
    public void productSheetIsUploadedOverHttps() throws Exception {
        login(102, 202, "seller1", "123456");
        // The goods navigation screen is built directly, without an intent.
        GoodsNavActivity nav = Robolectric.buildActivity(GoodsNavActivity.class).setup().get();
        nav.findViewById(R.id.addOfferPage).performClick();
        SellAddActivity sheet = Robolectric.buildActivity(SellAddActivity.class, started(nav)).setup().get();
        sheet.findViewById(R.id.camera).performClick();
        Intent pick = forResult(sheet);
        // A 70x99 blank picture; the test checks only that it is uploaded, not what it shows.
        Bitmap bm = Bitmap.createBitmap(70, 99, Bitmap.Config.ARGB_8888);
        File file = new File(sheet.getCacheDir(), "sheet" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(sheet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.observeNetwork();
        // The submit control is found by its text among the window's views.
        TestSupport.view(sheet.getWindow().getDecorView(), "提交").performClick();
        waitUntil("the upload", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.sentOverHttps("/user/sellImageAddSave");
    }

    @Test
    public void goodsFormRefusesEmptyRequiredFieldsWithTheirMessages() {
        login(102, 202, "seller1", "123456");
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class, addButton(myGoods())).setup().get();
        // Each step fills in one more thing and expects the next refusal. A null step saves with
        // nothing done, pick selects a category, and any other value is a field id name that gets
        // x typed into it.
        String[][] steps = {{null, "请选择类目"}, {"pick", "品名不能为空"}, {"_title", "经丝不能为空"}, {"_js", "纬丝不能为空"},
                {"_ws", "规格不能为空"}, {"_gg", "克重不能为空"}, {"_kz", "门幅不能为空"}};
        for (String[] step : steps) {
            if ("pick".equals(step[0])) {
                pickCategory(form, "C", "春亚纺");
            } else if (step[0] != null) {
                // The field id is looked up from its resource name at run time.
                type(form, form.getResources().getIdentifier(step[0], "id", form.getPackageName()), "x");
            }
            form.findViewById(R.id._save).performClick();
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        // After every refusal the form is still open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void wrongAccountIsRefusedAndNothingIsStored() throws Exception {
        // The wrong password is only stored locally; the server refuses the save.
        login(102, 202, "seller1", "wrong");
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class, addButton(myGoods())).setup().get();
        cloth(form, "无权发布的面料");
        pickCategory(form, "C", "春亚纺");
        save(form, "帐号或密码错误，请重新登录");
        assertFalse(form.isFinishing());
        // No offer of that title reaches a newly opened list.
        assertFalse(lists(myGoods(), "无权发布的面料"));
    }

    @Test
    public void myGoodsOfflineShowsTheRetryAndLoadsOnRetry() {
        login(102, 202, "seller1", "123456");
        MainActivity main = mineTab();
        main.findViewById(R.id.manageProduct).performClick();
        // The list's intent is taken while online; only building the screen runs offline.
        Intent intent = started(main);
        MyGoodsActivity[] goods = new MyGoodsActivity[1];
        offline(() -> {
            goods[0] = Robolectric.buildActivity(MyGoodsActivity.class, intent).setup().get();
            waitUntil("the retry", () -> goods[0].findViewById(R.id.loadretry).isShown());
        });
        // Once back online, the retry view loads the first page of 20 offers.
        goods[0].findViewById(R.id.loadretry).performClick();
        waitUntil("my goods", () -> goods[0].adapter != null && goods[0].adapter.getCount() == 20);
    }
}
