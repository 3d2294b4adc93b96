/*
 * Drives the shop screen, the product detail and the screens they open with Robolectric, using
 * real network replies and checking what each screen shows or starts. Most tests open a shop
 * through the same call a list row uses, switch its four tabs by clicking the tab's parent view,
 * and wait on the main looper until text or images arrive. A started intent is read from the
 * activity that fired it and then built into the next activity, so each hop is checked before it
 * is followed. Some tests run with the network off, or with a local HTTP server answering every
 * request, to reach the failure and empty-reply paths.
 */
package cn.talvetec.zhaobu.factory;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.repliesAfter;
import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.SplashActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.factory.bean.Product;
import cn.talvetec.zhaobu.mine.visitor.MyVisitorsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The shop page (ComActivity and its tabs), the product detail and the screens they open, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

    /**
     * Tab text views indexed from 1 to 4. Index 0 is never used, so tab(shop, 2) clicks the parent
     * of menu_txt2.
     */
    private static final int[] TABS = {0, R.id.menu_txt1, R.id.menu_txt2, R.id.menu_txt3, R.id.menu_txt4};

    /** Opens a shop the way a list row does (MyTool.goShop with the shop's type, isPub 1 and its ids). */
    private static ComActivity openShop(String type1Id, int userId, int comId, String comName) {
        // Returns the shop activity after it has been created, started and resumed.
        return shopScreen(type1Id, userId, comId, comName).get();
    }

    /**
     * A bare Activity acts as the caller, so the intent built by goShop is the one under test. The
     * test fails here if that intent does not target ComActivity. The controller is returned so
     * callers can recreate or destroy the screen later.
     */
    private static ActivityController<ComActivity> shopScreen(String type1Id, int userId, int comId, String comName) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MyTool.goShop(list, type1Id, 1, userId, comId, comName);
        Intent intent = started(list);
        assertEquals(ComActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ComActivity.class, intent).setup();
    }

    /**
     * The click goes to the text view's parent, which is the view that holds the tab's listener.
     * Idling the main looper then runs the posted work of the tab switch before the caller looks
     * at views.
     */
    private static void tab(ComActivity shop, int n) {
        ((View) shop.findViewById(TABS[n]).getParent()).performClick();
        shadowOf(shop.getMainLooper()).idle();
    }

    /**
     * Checks the next started intent's target before building that activity from the same intent,
     * so its extras reach the new screen.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Clicks a menu button and returns the dialog it pops up, whose items the tests then click.
     */
    private static Dialog more(ComActivity shop, int menuId) {
        shop.findViewById(menuId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only rows that are laid out are searched, so a row scrolled off screen gives -1. The child
     * index is turned into an adapter position: with the first visible position at 3 and a match
     * in child 1, the result is 4.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals the argument. It
     * returns the first match, or null when none is found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds an account with a fixed password and a token of "tok-" plus the user name, then logs
     * in with it. Later requests and page paths carry that token.
     */
    private static void login(int userId, int comId, String username, String comName) {
        Account_M account = new Account_M();
        account.setUserId(userId);
        account.setComId(comId);
        account.setUsername(username);
        account.setPassword("123456");
        account.setComName(comName);
        account.setToken("tok-" + username);
        MyTool.doLogin(account);
    }

    /**
     * Fails unless the intent is a chooser. The shared text is then read from the intent the
     * chooser wraps.
     */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shopShowsItsBriefGoodsGridPhotoWallAndContacts() {
        // The shop opens on its first tab, so the brief text is expected without switching tabs.
        ComActivity shop = openShop("5.", 104, 204, "盛泽永鑫印染厂");
        waitUntil("the brief", () -> shows(shop, "染色，品质稳定") && shows(shop, "喷水织机120台"));

        tab(shop, 2);
        View toggle = shop.findViewById(R.id.products_menu_switch);
        waitUntil("the goods", toggle::isShown);
        // Switches the goods list to its picture grid, where each row holds a left and a right
        // cell.
        toggle.performClick();
        ListView grid = shop.findViewById(R.id.products_picList);
        waitUntil("the picture grid", () -> row(grid, "活性染色加工") >= 0);
        grid.getChildAt(row(grid, "活性染色加工")).findViewById(R.id._left).performClick();
        // Tapping the left cell of the product's row starts an intent whose "param" extra is the
        // product id, 330 here.
        assertEquals(330, started(shop).getIntExtra("param", 0));

        tab(shop, 3);
        waitUntil("the photo wall", () -> shows(shop, "车间实拍3"));
        // The photo wall is the first child of the first child of show_layout_content. Its third
        // child is tapped below.
        ViewGroup wall = (ViewGroup) ((ViewGroup) ((ViewGroup) shop.findViewById(R.id.show_layout_content)).getChildAt(0)).getChildAt(0);
        wall.getChildAt(2).performClick();
        Intent viewer = started(shop);
        assertEquals(ImagesActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is expected to get 1 as param1 and a list of all three photos as param2.
        assertEquals(1, viewer.getIntExtra("param1", -1));
        assertEquals(3, ((List<?>) viewer.getSerializableExtra("param2")).size());

        tab(shop, 4);
        waitUntil("the contacts", () -> shows(shop, "0512-60000204") && shows(shop, "江苏省苏州市吴江区盛泽镇舜新路204号"));
    }

    @Test
    public void goodsTabSavesSheetsListsGoodsAndFiltersByTheShopsOwnCategory() {
        ComActivity shop = openShop("9.", 102, 202, "盛泽锦程面料行");
        tab(shop, 2);
        ViewGroup sheets = shop.findViewById(R.id.products_spec);
        // Waits until there is exactly one sheet row and its first image has a drawable, which
        // means the picture finished loading.
        waitUntil("the spec sheet", () -> sheets.getChildCount() == 1
                && ((ImageView) ((ViewGroup) sheets.getChildAt(0)).getChildAt(0)).getDrawable() != null);
        ((ViewGroup) sheets.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(ImagesActivity.class.getName(), started(shop).getComponent().getClassName());
        shop.findViewById(R.id.products_down).performClick();
        // Saving the sheets ends with a plain toast, so its text is read directly with
        // getTextOfLatestToast.
        waitUntil("the sheets saved", () -> "已保存至图库".equals(ShadowToast.getTextOfLatestToast()));

        shop.findViewById(R.id.products_menu_switch).performClick();
        ListView words = shop.findViewById(R.id.products_wordList);
        waitUntil("the text list", () -> row(words, "锦纶面料1号") >= 0);

        shop.findViewById(R.id.products_sort).performClick();
        // The request is peeked before follow() reads the started intent, because receiveResult
        // later needs this exact request to route the category result back to the shop.
        Intent pick = shadowOf(shop).peekNextStartedActivityForResult().intent;
        ComSortActivity sorts = follow(shop, ComSortActivity.class);
        ListView options = sorts.findViewById(R.id.sortList);
        waitUntil("the shop's categories", () -> row(options, "新品") >= 0);
        int at = row(options, "新品");
        // Clicking the category item sets the result and finishes ComSortActivity. That result
        // intent is then handed to the shop, which reloads the list with only the chosen category.
        options.performItemClick(options.getChildAt(at), at, at);
        assertTrue(sorts.isFinishing());
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, shadowOf(sorts).getResultIntent());
        waitUntil("the category's goods", () -> row(words, "锦纶面料5号") >= 0 && row(words, "锦纶面料1号") < 0);
        assertEquals("新品", ((TextView) shop.findViewById(R.id.products_sortTitle2)).getText().toString());
    }

    @Test
    public void moreMenuSharesShowsTheQrCodeAndItsShortcutReopensTheShop() {
        ComActivity shop = openShop("9.", 102, 202, "盛泽锦程面料行");
        waitUntil("the brief", () -> shows(shop, "服装面料，品质稳定"));

        more(shop, R.id.brief_nav_menus).findViewById(R.id.menu_share).performClick();
        // The share text must contain the shop's web address.
        assertTrue(sharedText(started(shop)).contains("http://seller1.cloth.example"));

        more(shop, R.id.brief_nav_menus).findViewById(R.id.menu_barcode).performClick();
        BarcodeActivity qr = follow(shop, BarcodeActivity.class);
        waitUntil("the QR code", () -> shows(qr, "盛泽锦程面料行")
                && ((ImageView) qr.findViewById(R.id.barcode)).getDrawable() != null);
        // The save button is found by its label because the test has no id for it.
        findText(qr.getWindow().getDecorView(), "保存到相册").performClick();
        waitUntil("the code saved", () -> "已保存至图库".equals(ShadowToast.getTextOfLatestToast()));

        more(shop, R.id.brief_nav_menus).findViewById(R.id.menu_desktop).performClick();
        // The shortcut install is sent as a broadcast, and the newest broadcast is taken as the
        // one from this click.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("盛泽锦程面料行", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's intent starts SplashActivity, which goes on to MainActivity and from
        // there to the shop. Each hop is checked by follow().
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shortcut).setup().get();
        MainActivity main = follow(splash, MainActivity.class);
        ComActivity again = follow(main, ComActivity.class);
        waitUntil("the shop again", () -> shows(again, "服装面料，品质稳定"));
    }

    @Test
    public void loggedInVisitShowsAmongTheOwnersVisitors() {
        // The visitor is logged in while the shop is opened, so the visit is recorded for that
        // account.
        login(105, 205, "yarn1", "恒力化纤经销部");
        ComActivity shop = openShop("5.", 104, 204, "盛泽永鑫印染厂");
        waitUntil("the brief", () -> shows(shop, "染色，品质稳定"));

        MyTool.doLogout();
        // Logging out and back in as the shop's owner lets the visitor list load for the owner's
        // account.
        login(104, 204, "dyer1", "盛泽永鑫印染厂");
        MyVisitorsActivity visitors = Robolectric.buildActivity(MyVisitorsActivity.class).setup().get();
        waitUntil("the visit", () -> shows(visitors, "恒力化纤经销部"));
    }

    @Test
    public void correctionFromTheContactTabIsRefusedEmptyAndThenSent() {
        ComActivity shop = openShop("1.", 105, 205, "恒力化纤经销部");
        tab(shop, 4);
        waitUntil("the contacts", () -> shows(shop, "www.c205.example"));
        shop.findViewById(R.id.recovery).performClick();
        RecoveryActivity form = follow(shop, RecoveryActivity.class);
        // The correction form receives the shop's name as param1.
        assertEquals("恒力化纤经销部", form.getIntent().getStringExtra("param1"));
        View submit = findText(form.getWindow().getDecorView(), "提交");

        // An empty submit is refused at once with a toast, and the form must stay open.
        submit.performClick();
        assertEquals("内容不能为空", toastText());
        assertFalse(form.isFinishing());

        ((TextView) form.findViewById(R.id._content)).setText("地址已改为舜新路88号");
        submit.performClick();
        // After a successful post the form finishes, and the toast then reads the success text.
        waitUntil("the report sent", form::isFinishing);
        assertEquals("提交成功", toastText());
    }

    /**
     * For toasts built with a custom layout: the text is read from the TextViewInfo view inside
     * it.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
    }

    @Test
    public void productDetailShowsPhotosCallsSharesAndGoesBackToTheShop() {
        ComActivity shop = openShop("9.", 102, 202, "盛泽锦程面料行");
        tab(shop, 2);
        View toggle = shop.findViewById(R.id.products_menu_switch);
        waitUntil("the goods", toggle::isShown);
        toggle.performClick();
        ListView words = shop.findViewById(R.id.products_wordList);
        waitUntil("the text list", () -> row(words, "锦纶面料1号") >= 0);
        int at = row(words, "锦纶面料1号");
        // The view passed to performItemClick is the child at the position minus the first visible
        // position, so the click hits the right row even when the list has scrolled.
        words.performItemClick(words.getChildAt(at - words.getFirstVisiblePosition()), at, at);

        ProductActivity product = follow(shop, ProductActivity.class);
        ViewPager slider = product.findViewById(R.id.viewPager);
        waitUntil("the product", () -> shows(product, "锦纶面料1号") && shows(product, "白色、黑色、藏青")
                && slider.getAdapter() != null && slider.getChildCount() > 0);
        assertEquals(2, slider.getAdapter().getCount());
        slider.getChildAt(0).findViewById(R.id._image).performClick();
        ImagesActivity viewer = follow(product, ImagesActivity.class);
        // The photo viewer must receive as many photos as the slider shows, two here.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());

        findText(product.getWindow().getDecorView(), "拨打电话").performClick();
        Intent dial = started(product);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialer with the seller's mobile number and does not place the
        // call.
        assertEquals("tel:13800000102", dial.getDataString());

        product.findViewById(R.id.nav_right).performClick();
        // The share button on the nav bar shares the product's catalog address, which includes its
        // offer id.
        assertTrue(sharedText(started(product)).contains("http://seller1.catalog.example/detail?offerId=307"));

        ((View) findText(product.getWindow().getDecorView(), "进入店铺").getParent()).performClick();
        assertTrue(product.isFinishing());
    }

    @Test
    public void shopWithoutGoodsOrPhotosSaysSo() {
        // This shop has no goods and no photos, so each tab shows its empty message.
        ComActivity shop = openShop("9.", 140, 240, "绍兴柯桥美达面料");
        tab(shop, 2);
        waitUntil("no goods", () -> shows(shop, "暂无商品"));
        tab(shop, 3);
        waitUntil("no photos", () -> shows(shop, "暂无秀场图片"));
    }

    @Test
    public void failedGoodsLoadShowsRetryWhichLoadsThem() {
        // One-element array so the lambda can store the activity for use after offline() returns.
        ComActivity[] shop = new ComActivity[1];
        offline(() -> {
            shop[0] = openShop("5.", 104, 204, "盛泽永鑫印染厂");
            tab(shop[0], 2);
            waitUntil("the failure", () -> shop[0].findViewById(R.id.products_loadretry).isShown());
        });
        // After offline() returns the network is back, so the retry button must reload the goods.
        assertTrue(shows(shop[0], "加载失败"));
        shop[0].findViewById(R.id.products_loadretry).performClick();
        waitUntil("the goods", () -> shop[0].findViewById(R.id.products_menu_switch).isShown());
    }

    /** Every http call gets this body (200), as from a portal or a broken gateway, for the length of the run. */
    private static void answering(String body, Runnable run) throws IOException {
        // Port 0 lets the system choose a free port. The context "/" matches every path, so any
        // request gets the same 200 reply.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With HttpServer, -1 sends no body at all, while 0 would mean a chunked body. An
            // empty string is therefore replied to with no body.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Routes plain-http requests of the process through this server as a proxy. The server
        // answers them itself instead of forwarding them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            run.run();
        } finally {
            // The proxy settings are cleared and the server stopped even if the run fails, so
            // later tests reach the normal server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void rotatedShopShowsOneBriefTabOfItsOwn() {
        ActivityController<ComActivity> screen = shopScreen("9.", 102, 202, "盛泽锦程面料行");
        tab(screen.get(), 2);
        waitUntil("the goods", () -> screen.get().findViewById(R.id.products_menu_switch).isShown());
        // Recreating the activity, as on rotation, must leave exactly one brief view in the
        // content container, not one restored plus one newly added.
        screen.recreate();
        waitUntil("the brief", () -> shows(screen.get(), "服装面料，品质稳定"));
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void leavingTheShopOrAProductBeforeTheirRepliesCrashesNothing() {
        // Opens a shop, visits every tab, opens the same shop a second time, and then destroys
        // both screens. The test expects repliesAfter to return an empty list for the listed
        // request paths.
        Runnable visit = () -> {
            List<ActivityController<ComActivity>> shops = new ArrayList<>();
            assertEquals(Collections.emptyList(), repliesAfter(5, () -> {
                shops.add(shopScreen("5.", 104, 204, "盛泽永鑫印染厂"));
                tab(shops.get(0).get(), 2);
                tab(shops.get(0).get(), 3);
                tab(shops.get(0).get(), 4);
                shops.add(shopScreen("5.", 104, 204, "盛泽永鑫印染厂"));
            }, () -> shops.forEach(shop -> shop.pause().stop().destroy()),
                    "/com/brief", "/com/products", "/com/showList2", "/com/contact"));
        };
        // Runs once online and once offline, so both reply and failure callbacks are checked after
        // the screens have gone.
        visit.run();
        offline(visit);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("param", 307);
        List<ActivityController<ProductActivity>> product = new ArrayList<>();
        // Repeats the check for the product detail with product 307, waiting on one reply to its
        // detail request.
        assertEquals(Collections.emptyList(), repliesAfter(1, () -> product.add(Robolectric.buildActivity(ProductActivity.class, intent).setup()),
                () -> product.get(0).pause().stop().destroy(), "/com/productDetail"));
    }

    @Test
    public void goodsTabOpensTheTappedSheetReportsAFailedSaveAndShowsACategoryAfterAnEmptyOne() {
        ComActivity shop = openShop("1.", 105, 205, "恒力化纤经销部");
        tab(shop, 2);
        ViewGroup sheets = shop.findViewById(R.id.products_spec);
        // Here the sheet row's second image is the one whose picture loads, so child 1 is waited
        // on and tapped.
        waitUntil("the sheet that loads", () -> sheets.getChildCount() == 1
                && ((ImageView) ((ViewGroup) sheets.getChildAt(0)).getChildAt(1)).getDrawable() != null);
        ((ViewGroup) sheets.getChildAt(0)).getChildAt(1).performClick();
        // Tapping that second image opens the viewer with 0 as param1.
        assertEquals(0, started(shop).getIntExtra("param1", -1));

        // A save attempted with no network must end in the failure toast.
        offline(() -> {
            shop.findViewById(R.id.products_down).performClick();
            waitUntil("the failed save", () -> "保存失败，请保持网络畅通".equals(ShadowToast.getTextOfLatestToast()));
        });

        shop.findViewById(R.id.products_sort).performClick();
        Intent pick = shadowOf(shop).peekNextStartedActivityForResult().intent;
        // The category result is fed straight back to the shop without opening ComSortActivity.
        // Category 2054 has no goods.
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("comSortId", 2054).putExtra("comSort", "特价"));
        waitUntil("the empty category", () -> shows(shop, "暂无商品"));
        // The same request then gets category 2052, whose goods must replace the empty message in
        // the picture grid.
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("comSortId", 2052).putExtra("comSort", "新品"));
        ListView pictures = shop.findViewById(R.id.products_picList);
        waitUntil("the category's goods", () -> shows(pictures, "涤纶FDY 75D"));
    }

    private static Bitmap bitmap(ImageView image) {
        // Null when the image has no drawable, or one that is not a BitmapDrawable.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void recycledPictureRowDropsItsOldPicture() {
        ComActivity shop = openShop("5.", 104, 204, "盛泽永鑫印染厂");
        // Two one-product rows, each under the "left" key, with different photo paths so their
        // loaded pictures differ.
        List<HashMap<String, Product>> rows = Arrays.asList(new HashMap<>(), new HashMap<>());
        for (int i = 0; i < 2; i++) {
            Product product = new Product();
            product.setName("商品" + i);
            product.setPhoto0("o3/a33" + i + ".jpg");
            rows.get(i).put("left", product);
        }
        PicListAdapter adapter = new PicListAdapter(shop.getLayoutInflater(), rows, shop);
        FrameLayout parent = new FrameLayout(shop);
        // A new row is inflated for position 0, and its picture must load before the row is
        // reused.
        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id._img1);
        waitUntil("the first picture", () -> bitmap(image) != null);
        // Passing the existing row as the convert view reuses it for position 1. Its image must be
        // cleared at once so the first product's picture is never shown there.
        adapter.getView(1, row, parent);
        assertNull(bitmap(image));
        waitUntil("its own picture", () -> bitmap(image) != null);
    }

    @Test
    public void photoWallTitlesEachPhotoWithItsOwnEntryAndAnEmptyReplyShowsNone() throws IOException {
        ComActivity shop = openShop("1.", 105, 205, "恒力化纤经销部");
        tab(shop, 3);
        waitUntil("the photo that loads", () -> shows(shop, "仓库实拍"));
        // Only the entry that loads is shown with its own title. The other entry's title must not
        // appear.
        assertFalse(shows(shop, "展厅"));

        ComActivity other = openShop("9.", 102, 202, "盛泽锦程面料行");
        waitUntil("the brief", () -> shows(other, "服装面料，品质稳定"));
        // An empty reply to the photo request must be shown as no photos.
        answering("", () -> {
            tab(other, 3);
            waitUntil("no photos", () -> shows(other, "暂无秀场图片"));
        });
    }

    @Test
    public void productPageAnsweredWithAnErrorPageOffersRetry() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("param", 307);
        ProductActivity[] product = new ProductActivity[1];
        // An HTML error page with status 200 must bring up the retry button rather than crash the
        // page.
        answering("<html><body>502 Bad Gateway</body></html>", () -> {
            product[0] = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
            waitUntil("the retry", () -> product[0].findViewById(R.id.loadretry).isShown());
        });
        // The retry runs after answering() has removed the proxy, so it reaches the normal server
        // and the product loads.
        product[0].findViewById(R.id.loadretry).performClick();
        waitUntil("the product", () -> shows(product[0], "锦纶面料1号"));
    }
}
