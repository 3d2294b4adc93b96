/*
 * Exercises the shop-management screens reached from the mine tab, under Robolectric with native
 * graphics so decoded pictures have real pixels. Each test logs in first, opens the hub, and waits
 * until its logo is no longer the placeholder. It then follows started intents into sub-screens
 * built from those intents. Pictures are fed in by writing one-colour JPEGs to the cache and
 * delivering them as picker results. A sub-screen's result goes back to its caller through the
 * last request, which is kept in a field. Saves are checked by reopening screens and by
 * TestSupport's record of requests sent over HTTPS.
 */
package cn.talvetec.zhaobu.mine.manage;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.common.model.Show;
import cn.talvetec.zhaobu.mine.MineTiles;
import cn.talvetec.zhaobu.factory.BarcodeActivity;
import cn.talvetec.zhaobu.factory.ComActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Shop management (mine tab's shop card → ShopManageActivity and its screens) as dyer1, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopManageTest {

    /**
     * Solid colours for picked pictures; showsColour compares a picture's centre pixel against
     * them.
     */
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
    /**
     * Holds the intent of the last screen started through open. finishInto delivers results
     * against it, so each finishInto must follow the open of the screen it finishes, with no other
     * open in between.
     */
    private Intent request;

    @Before
    public void login() {
        // Runs before every test, so each one starts with the same account logged in.
        MineTiles.login("dyer1");
    }

    /** The hub as the shop card opens it, once its shop info (and so its logo) has loaded. */
    private ShopManageActivity hub() {
        // Taps the mine tab's shop card and builds the hub from the intent it started.
        ShopManageActivity hub = open(MineTiles.mineTab(), R.id.com_view);
        ImageView logo = hub.findViewById(R.id._logo);
        // The wait below compares by reference: the logo counts as loaded once its bitmap is a
        // different object from this placeholder's.
        Bitmap placeholder = ((BitmapDrawable) hub.getDrawable(R.drawable.head_default)).getBitmap();
        waitUntil("the shop info", () -> bitmap(logo) != null && bitmap(logo) != placeholder);
        return hub;
    }

    /** Taps (a view) and starts the screen that asked for with the intent it sent. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, Runnable tap) {
        // The tap runs first, so the intent it starts is there to take.
        tap.run();
        request = started(from);
        try {
            // The class comes from the intent itself, so callers name the screen only through the
            // type parameter. If another screen was started, the unchecked cast fails where the
            // caller assigns the result.
            Class<T> cls = (Class<T>) Class.forName(request.getComponent().getClassName());
            return Robolectric.buildActivity(cls, request).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T open(Activity from, int viewId) {
        return open(from, () -> from.findViewById(viewId).performClick());
    }

    /** Taps a cell of the hub's menu grid. */
    private static void cell(ShopManageActivity hub, int position) {
        GridView grid = hub.findViewById(R.id._gridView);
        // The position doubles as the id. The cell must be laid out, because getChildAt gives null
        // for cells that are not drawn.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Hands what the finished screen set back to the screen that opened it (the last open). */
    private void finishInto(Activity caller, Activity finished) {
        // Waits for the finished screen to finish before reading the result it set.
        waitUntil("the screen to finish", finished::isFinishing);
        // Delivers the finished screen's result code and data to the caller, as the system would
        // on return, against the request kept by the last open.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the view that opens the picker and picks a w x h picture of one colour. */
    private static void pick(Activity screen, View tap, int color, int w, int h) throws Exception {
        tap.performClick();
        // The picker intent is taken after the tap and used as the request, so the picture arrives
        // as the answer to that pick.
        Intent pick = started(screen);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A nanoTime-stamped name gives each pick its own file, so a second pick in a test does
        // not reuse the first one's.
        File file = new File(screen.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // At quality 95 a solid colour stays close to its value; showsColour allows for the
            // small loss that remains.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static Bitmap bitmap(View view) {
        ImageView image = (ImageView) view;
        // Gives null for any drawable that is not a BitmapDrawable, so callers can wait until a
        // real picture is set.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static boolean showsColour(View view, int color) {
        Bitmap b = bitmap(view);
        if (b == null) {
            return false;
        }
        // Samples only the centre pixel; for a 90x60 picture that is the pixel at (45, 30).
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel may differ by up to 39. For example, pure red (255, 0, 0) sampled as (240,
        // 12, 5) still matches.
        return Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                && Math.abs(Color.blue(p) - Color.blue(color)) < 40;
    }

    /**
     * Presses the positive button of the latest alert dialog, which is the confirmation the
     * long-clicks below open.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static ListView areaList(Activity areas, int fragmentId) {
        // The area picker holds its lists in platform ListFragments, found by their layout ids.
        return ((ListFragment) areas.getFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    /** Adapter position of the show with this title. */
    private static int rowOf(ListView rows, String title) {
        int at = 0;
        // Walks adapter items rather than row views, so a show in an undrawn row is still found.
        // The loop has no bound, so the title must be in the adapter.
        while (!((Show) rows.getAdapter().getItem(at)).getTitle().equals(title)) {
            at++;
        }
        return at;
    }

    @Test
    public void hubOpensItsScreensSharesPreviewsAndShowsTheQrCode() {
        ShopManageActivity hub = hub();
        // Rows and their expected screens are paired by index.
        int[] rows = {R.id.layout_basicInfo, R.id.layout_logo, R.id.layout_license, R.id.layout_shows};
        Class<?>[] screens = {BasicInfoActivity.class, EditLogoActivity.class, EditLicenseActivity.class, EditShowsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(hub).getComponent().getClassName());
        }
        cell(hub, 0);
        assertEquals(EditDecorateActivity.class.getName(), started(hub).getComponent().getClassName());

        cell(hub, 1);
        // The share cell starts a chooser. The share intent is its EXTRA_INTENT, and its text is
        // built from the loaded shop info.
        Intent share = started(hub).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("主营产品：染色"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://dyer1.bolt-market.example"));

        ComActivity shop = open(hub, () -> cell(hub, 2));
        waitUntil("the shop page", () -> shows(shop, "染色，品质稳定"));

        BarcodeActivity qr = open(hub, () -> cell(hub, 3));
        // The QR screen counts as ready once its barcode image holds a bitmap and the shop name is
        // shown.
        waitUntil("the QR code", () -> bitmap(qr.findViewById(R.id.barcode)) != null && shows(qr, "盛泽永鑫印染厂"));
    }

    @Test
    public void basicInfoFieldAndAreaAreSavedAndShownWhenReopened() {
        ShopManageActivity hub = hub();
        BasicInfoActivity info = open(hub, R.id.layout_basicInfo);
        waitUntil("the profile", () -> shows(info, "dyer1"));
        // A changing suffix makes the contact differ from any value left by an earlier run, so
        // finding it after reopening proves this save.
        String contact = "陈经理" + System.nanoTime() % 1000;
        EditBasicInfoActivity edit = open(info, R.id.layout_contact);
        TestSupport.observeNetwork();
        setText(edit, R.id._value, contact);
        // The save control is found by its text among the window's views.
        TestSupport.view(edit.getWindow().getDecorView(), "保存").performClick();
        // Handing the edit screen's result back is what puts the new value on the info screen.
        finishInto(info, edit);
        assertTrue(shows(info, contact));

        Activity areas = open(info, R.id.layout_area);
        ListView provinces = areaList(areas, R.id.provinceFragment);
        waitUntil("the provinces", () -> shows(provinces, "浙江省"));
        // The second row of each list is tapped. The district wait, and the full area text checked
        // later, show which province and city those taps chose.
        provinces.performItemClick(provinces.getChildAt(1), 1, 1);
        ListView districts = areaList(areas, R.id.districtFragment);
        waitUntil("Hangzhou's districts", () -> shows(districts, "西湖区"));
        districts.performItemClick(districts.getChildAt(1), 1, 1);
        // The area picker's result goes back to the info screen, where the full area text must
        // then appear.
        finishInto(info, areas);
        waitUntil("the saved area", () -> shows(info, "浙江省 杭州市 西湖区"));
        TestSupport.sentOverHttps("/manage/saveBasicInfo", "/manage/saveArea");

        // A new hub and a new info screen must show the values read back from the server, not
        // values the screens above still hold.
        BasicInfoActivity again = open(hub(), R.id.layout_basicInfo);
        waitUntil("the stored values", () -> shows(again, contact) && shows(again, "浙江省 杭州市 西湖区"));
    }

    @Test
    public void basicInfoRefusesAnEmptyValueAndATakenUsername() {
        BasicInfoActivity info = open(hub(), R.id.layout_basicInfo);
        waitUntil("the profile", () -> shows(info, "dyer1"));
        EditBasicInfoActivity edit = open(info, R.id.layout_username);
        View save = TestSupport.view(edit.getWindow().getDecorView(), "保存");
        // A single space must count as empty.
        setText(edit, R.id._value, " ");
        save.performClick();
        // Read at once with no wait, so the empty check has to come before any request.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // A name another account already uses must be refused after the server answers, and the
        // edit screen stays open.
        setText(edit, R.id._value, "seller1");
        save.performClick();
        waitUntil("the refusal", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void newLogoIsStoredAndShownOnTheShopPageAndTheMineCard() throws Exception {
        ShopManageActivity hub = hub();
        EditLogoActivity logo = open(hub, R.id.layout_logo);
        // Waits for the current logo, so the change is seen against a loaded picture.
        waitUntil("the current logo", () -> bitmap(logo.findViewById(R.id._logo)) != null);
        TestSupport.observeNetwork();
        pick(logo, logo.findViewById(R.id._gallery), RED, 90, 60);
        waitUntil("the new logo", () -> showsColour(logo.findViewById(R.id._logo), RED));
        TestSupport.sentOverHttps("/manage/saveLogo");
        // The 90x60 pick is shown 60 pixels wide, so the screen does not keep the picked width.
        assertEquals(60, bitmap(logo.findViewById(R.id._logo)).getWidth());

        MainActivity main = MineTiles.mineTab();
        // The shop card in the mine tab's third fragment must show the new logo as well.
        waitUntil("the mine card's logo", () -> showsColour(main.fragments[2].getView().findViewById(R.id.logo), RED));
        ShopManageActivity again = hub();
        ComActivity shop = open(again, () -> cell(again, 2));
        waitUntil("the shop page's logo", () -> showsColour(shop.findViewById(R.id.brief_logo), RED));
    }

    @Test
    public void logoCanBeSetWhenTheHubCouldNotLoadTheShop() throws Exception {
        // A one-element array lets the offline lambda hand out the hub it built.
        ShopManageActivity[] hub = new ShopManageActivity[1];
        MainActivity main = MineTiles.mineTab();
        // Clearing toasts first means the wait can only match a failure toast raised by this hub.
        ShadowToast.reset();
        offline(() -> {
            hub[0] = open(main, R.id.com_view);
            waitUntil("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The logo screen still opens from a hub whose shop info never loaded.
        EditLogoActivity logo = open(hub[0], R.id.layout_logo);
        // a picked file that is no picture: the screen says so and stays
        logo.findViewById(R.id._gallery).performClick();
        File broken = new File(logo.getCacheDir(), "broken.jpg");
        try (OutputStream out = new FileOutputStream(broken)) {
            // Plain text bytes under a .jpg name, so decoding the picked file fails.
            out.write("no picture".getBytes());
        }
        // Delivered as the answer to the gallery intent the tap just started.
        shadowOf(logo).receiveResult(started(logo), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertEquals("图片操作失败", ShadowToast.getTextOfLatestToast());
        // A real picture from the camera button still works after the failed pick.
        pick(logo, logo.findViewById(R.id._camera), GREEN, 40, 40);
        waitUntil("the new logo", () -> showsColour(logo.findViewById(R.id._logo), GREEN));
    }

    @Test
    public void licenceIsCroppedToTwoByThreeStoredAndShownWhenReopened() throws Exception {
        ShopManageActivity hub = hub();
        EditLicenseActivity licence = open(hub, R.id.layout_license);
        waitUntil("the current licence", () -> bitmap(licence.findViewById(R.id._license)) != null);
        TestSupport.observeNetwork();
        // The licence picker opens from the navigation bar's right view.
        pick(licence, licence.findViewById(R.id.nav_right), GREEN, 300, 300);
        waitUntil("the new licence", () -> showsColour(licence.findViewById(R.id._license), GREEN));
        TestSupport.sentOverHttps("/manage/saveLicense");
        Bitmap shown = bitmap(licence.findViewById(R.id._license));
        // Width to height must be 2:3. For example, a 300x300 pick shown as 200x300 gives 2*300 =
        // 3*200.
        assertEquals(2 * shown.getHeight(), 3 * shown.getWidth());

        EditLicenseActivity again = open(hub, R.id.layout_license);
        // Reopened from the same hub, the licence screen loads the stored green picture.
        waitUntil("the stored licence", () -> showsColour(again.findViewById(R.id._license), GREEN));
    }

    @Test
    public void decorationHeaderAndBothPictureListsAreAddedReplacedAndDeleted() throws Exception {
        ShopManageActivity hub = hub();
        EditDecorateActivity deco = open(hub, () -> cell(hub, 0));
        View header = deco.findViewById(R.id._editHeader);
        LinearLayout mids = deco.findViewById(R.id.bannerView);
        LinearLayout flashes = deco.findViewById(R.id.flashView);
        // Waits for the header picture, at least one middle banner and more than one flash
        // picture. The flash list needs a second child because that child is deleted below.
        waitUntil("the decoration", () -> bitmap(header) != null && mids.getChildCount() > 0 && flashes.getChildCount() > 1);
        // Counts are taken once everything has loaded; each add and delete below is checked
        // against them.
        int midCount = mids.getChildCount();
        int flashCount = flashes.getChildCount();

        TestSupport.observeNetwork();
        pick(deco, header, RED, 300, 300);
        waitUntil("the new header", () -> showsColour(header, RED));
        // The 300x300 pick is shown 80 pixels high, so the header is not shown at its picked size.
        assertEquals(80, bitmap(header).getHeight());
        // A long-click and confirm remove the header, after which the default picture is no longer
        // red.
        header.performLongClick();
        confirm();
        waitUntil("the default header", () -> !showsColour(header, RED));

        pick(deco, deco.findViewById(R.id._addBanner), BLUE, 300, 300);
        // The new banner is appended, so it sits at the index equal to the old count.
        waitUntil("the added banner", () -> mids.getChildCount() == midCount + 1 && showsColour(mids.getChildAt(midCount), BLUE));
        // Tapping an existing banner picks a replacement for that banner.
        pick(deco, mids.getChildAt(0), YELLOW, 300, 300);
        waitUntil("the replaced banner", () -> showsColour(mids.getChildAt(0), YELLOW));
        // The banner just added is the one deleted, so the count returns to the loaded value.
        mids.getChildAt(midCount).performLongClick();
        confirm();
        waitUntil("the deleted banner", () -> mids.getChildCount() == midCount);

        pick(deco, deco.findViewById(R.id._addFlash), BLUE, 300, 300);
        waitUntil("the added picture", () -> flashes.getChildCount() == flashCount + 1 && showsColour(flashes.getChildAt(flashCount), BLUE));
        pick(deco, flashes.getChildAt(0), YELLOW, 300, 300);
        waitUntil("the replaced picture", () -> showsColour(flashes.getChildAt(0), YELLOW));
        // Here the second flash picture is deleted, not the added one, so after reopening the
        // added blue picture is last.
        flashes.getChildAt(1).performLongClick();
        confirm();
        waitUntil("the deleted picture", () -> flashes.getChildCount() == flashCount);
        // A single sentOverHttps call covers all eight requests made since observation started.
        TestSupport.sentOverHttps("/manage/saveHeader", "/manage/delHeader", "/manage/addMidBanner", "/manage/editMidBanner",
                "/manage/delMidBanner", "/manage/addBanner", "/manage/editBanner", "/manage/delBanner");

        EditDecorateActivity again = open(hub, () -> cell(hub, 0));
        LinearLayout mids2 = again.findViewById(R.id.bannerView);
        LinearLayout flashes2 = again.findViewById(R.id.flashView);
        // After reopening, both lists keep their counts, both first items are yellow, and the last
        // flash picture is the added blue one.
        waitUntil("the stored decoration", () -> mids2.getChildCount() == midCount && flashes2.getChildCount() == flashCount
                && showsColour(mids2.getChildAt(0), YELLOW) && showsColour(flashes2.getChildAt(0), YELLOW)
                && showsColour(flashes2.getChildAt(flashCount - 1), BLUE));
        assertFalse(showsColour(again.findViewById(R.id._editHeader), RED));
    }

    @Test
    public void showIsAddedEditedShownOnTheShopPhotoWallAndDeleted() throws Exception {
        ShopManageActivity hub = hub();
        EditShowsActivity list = open(hub, R.id.layout_shows);
        ListView rows = list.findViewById(R.id._listView);
        waitUntil("the shows", () -> rows.getAdapter() != null);
        // A suffix below 100000 keeps the title new between runs, so the row found is this test's
        // own.
        String title = "新品" + System.nanoTime() % 100000;
        TestSupport.observeNetwork();
        AddShowActivity add = open(list, R.id.nav_right);
        setText(add, R.id._title, title);
        setText(add, R.id._dOrder, "0");
        pick(add, add.findViewById(R.id._camera), BLUE, 300, 300);
        // The save control is in the navigation bar's right view.
        add.findViewById(R.id.nav_right).performClick();
        finishInto(list, add);
        // The list shows the new show once the add screen's result has been handed back.
        waitUntil("the new show", () -> shows(rows, title));

        // The index comes from the adapter, and the row must also be drawn for getChildAt to
        // return it.
        int at = rowOf(rows, title);
        EditShowActivity edit = open(list, () -> rows.performItemClick(rows.getChildAt(at), at, at));
        waitUntil("its photo", () -> showsColour(edit.findViewById(R.id._photo), BLUE));
        setText(edit, R.id._title, title + "改");
        setText(edit, R.id._dOrder, "9");
        edit.findViewById(R.id.nav_right).performClick();
        finishInto(list, edit);
        waitUntil("the edited show", () -> shows(rows, title + "改") && shows(rows, "序号：9"));

        // The parent of the third menu icon is the tab that brings up the shop's photo wall.
        ComActivity shop = open(hub, () -> cell(hub, 2));
        ((View) shop.findViewById(R.id.menu_img3).getParent()).performClick();
        waitUntil("the photo wall", () -> shows(shop, title + "改"));

        // The index is looked up again because the edit may have moved the row.
        int now = rowOf(rows, title + "改");
        // Calls the list's item long-click listener directly, then confirms the delete dialog it
        // opens.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(now), now, now);
        confirm();
        // The original title is part of the edited one, so no row showing it means the edited show
        // is gone too.
        waitUntil("the deleted show", () -> !shows(rows, title));
        TestSupport.sentOverHttps("/manage/addShow", "/manage/editShow", "/manage/delShow");
    }

    @Test
    public void aShowRowReboundToAShowWithoutPhotoKeepsTheDefaultPictureWhenTheOldLoadEnds() {
        EditShowsActivity list = open(hub(), R.id.layout_shows);
        ListView rows = list.findViewById(R.id._listView);
        // Needs two drawn rows, because the first row's view is reused for the second show.
        waitUntil("two shows", () -> rows.getChildCount() > 1);
        View row = rows.getChildAt(0);
        // Binding the first show starts loading its photo into this view.
        rows.getAdapter().getView(0, row, rows);
        ((Show) rows.getAdapter().getItem(1)).setPhoto("");
        // The second show's photo was emptied, so binding it into the same view must show the
        // default picture.
        rows.getAdapter().getView(1, row, rows);
        // A separate view for the first show starts a later load of the same photo. Its progress
        // indicator going away marks when that load has ended.
        View later = rows.getAdapter().getView(0, null, rows);
        waitUntil("a later load of the first photo", () -> later.findViewById(R.id._progress).getVisibility() == View.GONE);
        // The reused view must still hold the default show drawable, not the first show's photo
        // from the load that began before the view was rebound.
        assertEquals(R.drawable.show, shadowOf(((ImageView) row.findViewById(R.id._image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showScreensRefuseAnEmptyTitleAndANonNumberOrder() {
        EditShowsActivity list = open(hub(), R.id.layout_shows);
        AddShowActivity add = open(list, R.id.nav_right);
        // Only the order is filled, so the empty title is refused first.
        setText(add, R.id._dOrder, "1");
        add.findViewById(R.id.nav_right).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        setText(add, R.id._title, "车间");
        setText(add, R.id._dOrder, "第一");
        add.findViewById(R.id.nav_right).performClick();
        assertEquals("序号不符合规则", ShadowToast.getTextOfLatestToast());

        ListView rows = list.findViewById(R.id._listView);
        waitUntil("the shows", () -> rows.getChildCount() > 0);
        EditShowActivity edit = open(list, () -> rows.performItemClick(rows.getChildAt(0), 0, 0));
        // The edit screen applies the same order rule and stays open when it refuses.
        setText(edit, R.id._dOrder, "x1");
        edit.findViewById(R.id.nav_right).performClick();
        assertEquals("序号不符合规则", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
