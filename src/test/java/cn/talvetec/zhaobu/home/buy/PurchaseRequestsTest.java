/*
 * Drives the purchase-request screens end to end under Robolectric against a server reached over
 * the network. The areas covered are the paged request list and its search, a request's detail
 * with its matches and quotes, submitting a quote, posting a request, and a buyer's card with his
 * other purchases. Robolectric does not launch the intents a screen starts, so tests open each
 * target themselves with the open helpers, or hand a result back with receiveResult. Loads finish
 * asynchronously, so every check of loaded content waits through TestSupport.waitUntil. The
 * account set by login is seen by screens opened afterwards, as the quote form's prefilled name
 * shows, so tests needing an account log in first.
 */
package cn.talvetec.zhaobu.home.buy;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.model.Pur_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.a.pub.PBShopActivity;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.common.bean.Offer;
import cn.talvetec.zhaobu.common.model.CommonModel;
import cn.talvetec.zhaobu.factory.PurSearchActivity;
import cn.talvetec.zhaobu.mine.LoginActivity;
import cn.talvetec.zhaobu.mine.visitor.MyVisitorsActivity;
import cn.talvetec.zhaobu.model.PurModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/** Purchase requests against the stub server: the list, a request's detail, quoting, posting one, the buyer's card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseRequestsTest {

    /**
     * Builds an Account_M from the arguments with a token derived from the username, e.g. "dyer1"
     * gives "tok-dyer1", and hands it to MyTool.doLogin so later screens act as that user.
     */
    private static void login(int userId, int comId, String username, String password, String comName, String contact, String phone) {
        Account_M a = new Account_M();
        a.setUserId(userId);
        a.setComId(comId);
        a.setUsername(username);
        a.setPassword(password);
        a.setComName(comName);
        a.setContact(contact);
        a.setPhone(phone);
        a.setToken("tok-" + username);
        MyTool.doLogin(a);
    }

    /**
     * The password is a parameter so one test can use the account's right password and another a
     * wrong one, which the server then refuses when a request is posted.
     */
    private static void loginDyer(String password) {
        login(104, 204, "dyer1", password, "盛泽永鑫印染厂", "陈立", "0512-63000104");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Resolves the class from the intent's component name, so an intent a screen started can
        // be opened without the test naming its target; the unchecked cast is not checked here,
        // and a wrong expected type only fails at the caller's assignment.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out and its first loads have begun when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass changes the intent passed in, pointing it at cls within the test application
        // before the activity is built from it.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static String target(Intent intent) {
        // The fully qualified name, compared in the tests with Class.getName() of the expected
        // screen.
        return intent.getComponent().getClassName();
    }

    private static int rows(ListView lv) {
        // getCount includes footer views such as the loading or retry row, so 20 items plus a
        // footer gives 21 - 1 = 20 data rows.
        return lv.getCount() - lv.getFooterViewsCount();
    }

    private static String toast() {
        // Text of the most recent toast, which tests compare with the message a screen is expected
        // to show.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent dialed() {
        // Takes the next started activity off the application's queue, so each call sees a later
        // start, and null when none is left, which tests use to show a tap dialled nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drags the list up until a row shows the text (null: until its last row shows); false when none does. */
    private static boolean scrollTo(ListView lv, String text) {
        // At most 60 drags of half the list's height each; with text null it stops once the last
        // adapter position, the footer if there is one, is on screen, otherwise once shows finds
        // the text among the visible rows.
        for (int i = 0; i < 60 && (text == null ? lv.getLastVisiblePosition() < lv.getCount() - 1 : !shows(lv, text)); i++) {
            lv.scrollListBy(lv.getHeight() / 2);
        }
        // The text is checked again after the loop, so running out of drags before it appears
        // gives false.
        return text == null || shows(lv, text);
    }

    /** Drags the list to its last row (the footer) and lets it come to rest there. */
    private static void scrollToEnd(ListView lv) {
        // Brings the last position into view first, so the idle event below reaches the listener
        // while the footer is visible.
        scrollTo(lv, null);
        try {
            // The scroll listener sits in a private AbsListView field, so it is read by reflection
            // and told the list has come to rest with SCROLL_STATE_IDLE; tests rely on that event
            // to start the next page's load.
            Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
            listener.setAccessible(true);
            ((AbsListView.OnScrollListener) listener.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError so the test fails without every caller
            // declaring the checked exception.
            throw new AssertionError(e);
        }
    }

    /** With the server out of reach, drags the list to its footer, whose next page then fails and offers its retry. */
    private static void failNextPage(Activity activity, ListView lv) {
        // The wait runs inside the offline block, so the page request is made and has failed
        // before the server is reachable again.
        TestSupport.offline(() -> {
            scrollToEnd(lv);
            waitUntil("the failed page", () -> activity.findViewById(R.id.moredata_refresh).isShown());
        });
    }

    private static void tap(Activity activity, String text) {
        // Picks the view by its visible label through TestSupport.view over the whole window and
        // clicks it, so buttons need no id.
        TestSupport.view(activity.getWindow().getDecorView(), text).performClick();
    }

    /** Taps the camera button and hands back a picked JPEG as the gallery would. */
    private static void pickPhoto(Activity activity, int color) throws Exception {
        activity.findViewById(R.id.camera).performClick();
        // The picker intent the camera button started is kept so the result below can be matched
        // to its request.
        Intent pick = started(activity);
        // The colour goes into the file name, so two picks of different colours in one run write
        // separate files.
        File file = new File(activity.getCacheDir(), "pick" + color + ".jpg");
        // A 60 by 60 bitmap of one colour, compressed to JPEG at quality 90, is what the screen
        // receives as the chosen photo.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with the file's Uri as data is the shape of a gallery pick result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void search(PurListActivity list, String keywords) {
        // The right navigation button opens a popup menu; its search item starts the search
        // screen.
        list.findViewById(R.id.nav_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id._search).performClick();
        Intent intent = started(list);
        // The list starts the search screen with param set to 2, and the test pins that value.
        assertEquals(2, intent.getIntExtra("param", 0));
        PurSearchActivity search = open(PurSearchActivity.class, intent);
        ((TextView) search.findViewById(R.id._keywords)).setText(keywords);
        search.findViewById(R.id._search).performClick();
        // The search screen's result code and intent are handed back to the list as the reply to
        // the intent it started, which makes the list reload for the keywords.
        shadowOf(list).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static ListView loadedList(Activity activity, int atLeast) {
        ListView lv = activity.findViewById(R.id.listView);
        // Waits for the content layout to show as well as the row count, because rows only count
        // once the list has replaced its loading state.
        waitUntil("the rows", () -> activity.findViewById(R.id.layout_content).isShown() && rows(lv) >= atLeast);
        return lv;
    }

    private static Pur_M pur(ListView lv, int position) {
        return (Pur_M) lv.getItemAtPosition(position);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBuyerRowReboundToARowWithoutARightOfferKeepsThatCellEmptyWhenTheOldLoadEnds() {
        BuysOfBuyerActivity buys = open(BuysOfBuyerActivity.class, new Intent().putExtra("param", 103));
        ListView list = buys.findViewById(R.id.buys);
        // The list loads asynchronously; two children must exist before a row view can be rebound
        // from one position to another.
        waitUntil("two rows", () -> list.getChildCount() > 1);
        View row = list.getChildAt(0);
        // Binding row 0 into this view starts a load of that row's right photo into it.
        list.getAdapter().getView(0, row, list);
        ((HashMap<String, Offer>) list.getAdapter().getItem(1)).remove("right");
        // Rebinding the same view to row 1 while row 0's photo load is still under way is the
        // recycling case under test.
        list.getAdapter().getView(1, row, list);
        // A fresh view for row 0 asks for the same right photo; its arrival is the point by which
        // the earlier load, started for the recycled view, is taken to have ended too.
        View later = list.getAdapter().getView(0, null, list);
        waitUntil("a later load of the right photo", () -> ((ImageView) later.findViewById(R.id._img2)).getDrawable() != null);
        Drawable right = ((ImageView) row.findViewById(R.id._img2)).getDrawable();
        // The recycled cell must hold a BitmapDrawable with no bitmap rather than the photo the
        // old load fetched for row 0.
        assertTrue(right instanceof BitmapDrawable && ((BitmapDrawable) right).getBitmap() == null);
        row.findViewById(R.id._right).performClick();
        // Row 1 has no right offer, so tapping its right cell starts no screen.
        assertNull(started(buys));
    }

    @Test
    public void aQuoteRowViewReboundToAnotherQuoteDialsAndShowsThatQuotesOwnAndLoadsItsPhoto() {
        QuotesActivity quotes = open(QuotesActivity.class, new Intent().putExtra("offerId", 501));
        ListView list = quotes.findViewById(R.id.listView);
        View[] seen = new View[2];
        // Only rows with a photo show their _see button, so this collects the first two visible
        // rows that have one.
        waitUntil("two quotes' photos", () -> {
            int n = 0;
            for (int i = 0; i < list.getChildCount() && n < 2; i++) {
                if (list.getChildAt(i).findViewById(R.id._see).isShown()) {
                    seen[n++] = list.getChildAt(i);
                }
            }
            return n == 2;
        });
        View row = seen[0];
        int other = list.getPositionForView(seen[1]);
        // The row after the first photo row has its paramStr7 cleared and the photo row's view is
        // rebound to it, so the dial button must follow the new item.
        int noPhone = list.getPositionForView(row) + 1;
        ((CommonModel) list.getAdapter().getItem(noPhone)).setParamStr7("");
        list.getAdapter().getView(noPhone, row, list);
        row.findViewById(R.id._phone).performClick();
        // With the cleared value nothing is started by the tap.
        assertNull(started(quotes));

        list.getAdapter().getView(other, row, list);
        // After rebinding to the other photo row, its own see button must open the viewer on that
        // row's photo, not the one first bound.
        row.findViewById(R.id._see).performClick();
        Intent[] images = new Intent[1];
        waitUntil("the photo viewer", () -> (images[0] = started(quotes)) != null);
        String photo = ((CommonModel) list.getAdapter().getItem(other)).getParamStr2();
        // Compares only the part after the first slash, e.g. "pur/a.jpg" gives "a.jpg"; with no
        // slash indexOf is -1, so +1 is 0 and the whole string is kept.
        assertTrue(String.valueOf(images[0].getSerializableExtra("param2")).contains(photo.substring(photo.indexOf('/') + 1)));

        int last = rows(list) - 1;
        // Walks back from the last data row past rows whose paramStr2 is empty, to reach the last
        // row that has a photo.
        while (((CommonModel) list.getAdapter().getItem(last)).getParamStr2().isEmpty()) {
            last--;
        }
        list.getAdapter().getView(last, row, list);
        // Rebinding to a row whose photo has not arrived must show the noimg placeholder at once
        // rather than the photo of the row the view held before.
        assertEquals(R.drawable.noimg, shadowOf(((ImageView) row.findViewById(R.id._image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void purchaseListPagesNewestFirstUntilNoneIsLeft() throws Exception {
        PurListActivity list = open(PurListActivity.class, new Intent());
        ListView lv = loadedList(list, 1);
        // The first page holds exactly 20 rows, and the newest request is on screen.
        assertEquals(20, rows(lv));
        assertTrue(shows(lv, pur(lv, 0).getTitle()));

        scrollToEnd(lv);
        // Reaching the footer and coming to rest starts the second page's load.
        waitUntil("the second page", () -> rows(lv) > 20);
        // Fewer than 40 rows means the second page was partial, so it is the last.
        assertTrue("the second page is the last", rows(lv) < 40);
        for (int i = 1; i < rows(lv); i++) {
            // Each request's time must be no later than the one above it across both pages.
            assertTrue("newest first", pur(lv, i - 1).getTime().compareTo(pur(lv, i).getTime()) >= 0);
        }

        scrollToEnd(lv);
        waitUntil("the end of the list", () -> "已经没有数据了".equals(toast()));
        // Once nothing is left the footer is removed as well as the toast shown.
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void searchFiltersTheListAndANewSearchStillPages() throws Exception {
        PurListActivity list = open(PurListActivity.class, new Intent());
        loadedList(list, 20);

        search(list, "尼丝纺");
        ListView lv = loadedList(list, 1);
        // Fewer than 20 matches means one page held them all, so the next scroll must report the
        // end.
        assertTrue(rows(lv) < 20);
        for (int i = 0; i < rows(lv); i++) {
            assertTrue(pur(lv, i).getTitle().contains("尼丝纺"));
        }
        scrollToEnd(lv);
        waitUntil("the end of the matches", () -> "已经没有数据了".equals(toast()));

        // lv is reused because a new search keeps the same ListView and refills it.
        search(list, "藏青");
        loadedList(list, 20);
        scrollToEnd(lv);
        // Paging must still work after the previous search ended its pages.
        waitUntil("the second page of the new search", () -> rows(lv) > 20);
    }

    @Test
    public void aFailedNextPageKeepsItsRetryWhenTheListStopsAtTheEndAgain() {
        PurListActivity list = open(PurListActivity.class, new Intent());
        ListView lv = loadedList(list, 20);
        failNextPage(list, lv);
        scrollToEnd(lv);
        // Scrolling to the end again after a failed page leaves the single retry footer in place
        // instead of replacing or dropping it.
        assertEquals(1, lv.getFooterViewsCount());
        list.findViewById(R.id.moredata_refresh).performClick();
        // Tapping retry loads the page that failed.
        waitUntil("the second page", () -> rows(lv) > 20);
    }

    @Test
    public void aNewSearchDropsTheNextOrFirstPageOfTheListBefore() {
        PurListActivity list = open(PurListActivity.class, new Intent());
        ListView lv = loadedList(list, 20);
        // Starts a next-page load and then a search before its reply arrives; repliesAfter must
        // return an empty list, and the list then holds exactly one page of 20, so the old page
        // was not appended to the search.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, () -> scrollToEnd(lv), () -> search(list, "藏青"), "/api/listPur"));
        loadedList(list, 20);
        assertEquals(20, rows(lv));
        // The same holds when one search's first page is still loading as another search starts.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, () -> search(list, "尼丝纺"), () -> search(list, "藏青"), "/api/listPur"));
        loadedList(list, 20);
        assertEquals(20, rows(lv));
    }

    @Test
    public void purchaseListSharesTheNewestAndAddingAsksToLogInFirst() throws Exception {
        PurListActivity list = open(PurListActivity.class, new Intent());
        ListView lv = loadedList(list, 20);

        list.findViewById(R.id.nav_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id._share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the send intent carrying the subject and
        // text.
        Intent send = started(list).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("最新的坯布采购信息", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text begins with the newest row's quantity followed by its title, e.g. "采购：" then
        // "5000米" then the title.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("采购：" + pur(lv, 0).getQuantity() + pur(lv, 0).getTitle()));

        list.findViewById(R.id.nav_right2).performClick();
        // With no account logged in, the add button opens the login screen.
        assertEquals(LoginActivity.class.getName(), target(started(list)));
    }

    @Test
    public void tappingARequestPhotoOpensTheViewerOnThatPhoto() {
        BuyDetailActivity detail = open(BuyDetailActivity.class, new Intent().putExtra("param", 501));
        Gallery gallery = detail.findViewById(R.id._flash);
        // Waits for both photos of request 501 before tapping the second one.
        waitUntil("the photos", () -> gallery.isShown() && gallery.getCount() == 2);
        gallery.performItemClick(null, 1, 1);
        Intent images = started(detail);
        assertEquals(ImagesActivity.class.getName(), target(images));
        ArrayList<?> paths = (ArrayList<?>) images.getSerializableExtra("param2");
        assertEquals(2, paths.size());
        // The viewer receives local paths, and the second names a non-empty file, so photos are on
        // disk before the viewer opens.
        assertTrue(new File((String) paths.get(1)).length() > 0);
        ImagesActivity viewer = open(ImagesActivity.class, images);
        // Opening the viewer with that intent starts it on the tapped photo, index 1.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void detailShowsTheRequestItsMatchesAndQuotes() throws Exception {
        PurListActivity list = open(PurListActivity.class, new Intent());
        ListView purs = loadedList(list, 20);
        int position = 0;
        // Finds the row by title, since the list order depends on the server's data.
        while (!"求购190T春亚纺1".equals(pur(purs, position).getTitle())) {
            position++;
        }
        purs.performItemClick(null, position, position);
        BuyDetailActivity detail = open(started(list));
        ListView lv = loadedList(detail, 1);
        assertTrue(shows(detail, "求购190T春亚纺1"));

        tap(detail, "电话联系");
        // The call button dials the request's phone as a tel: Uri.
        assertEquals("tel:13800000103", dialed().getDataString());

        detail.findViewById(R.id.nav_right).performClick();
        Intent send = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share subject is "采购" followed by the quantity and the title, here "5000米" and the
        // request's title.
        assertEquals("采购5000米求购190T春亚纺1", send.getStringExtra(Intent.EXTRA_SUBJECT));

        detail.findViewById(R.id._quote).performClick();
        // Quoting without an account opens the login screen.
        assertEquals(LoginActivity.class.getName(), target(started(detail)));

        // The first row of the detail list is the request itself; its shop button opens the
        // buyer's card for the buyer's id.
        lv.getChildAt(0).findViewById(R.id._shop).performClick();
        Intent buyer = started(detail);
        assertEquals(BuyerActivity.class.getName(), target(buyer));
        assertEquals(103, buyer.getIntExtra("param", 0));

        // Position 1 is a match, and tapping it opens that seller's shop with its user id.
        lv.performItemClick(null, 1, 1);
        Intent shop = started(detail);
        assertEquals(PBShopActivity.class.getName(), target(shop));
        assertEquals(101, shop.getIntExtra("userId", 0));

        // The quotes section comes further down, so each check drags the list until the text
        // shows.
        assertTrue(scrollTo(lv, "已收到的报价"));
        assertTrue(scrollTo(lv, "吴江春亚纺织造厂"));
        assertTrue(scrollTo(lv, "报价3.0元/米"));
    }

    @Test
    public void quoteIsStoredAgainstTheRequestAndShowsAmongItsQuotes() throws Exception {
        login(101, 201, "factory1", "123456", "吴江春亚纺织造厂", "王建国", "0512-63000101");
        Intent toDetail = new Intent().putExtra("param", 524);
        BuyDetailActivity detail = open(BuyDetailActivity.class, toDetail);
        loadedList(detail, 1);
        detail.findViewById(R.id._quote).performClick();
        Intent intent = started(detail);
        // The quote form receives the request id as param1.
        assertEquals(524, intent.getIntExtra("param1", 0));
        QuoteActivity quote = open(intent);
        // The contact name is prefilled from the logged-in account.
        assertEquals("王建国", ((TextView) quote.findViewById(R.id._name)).getText().toString());

        ((TextView) quote.findViewById(R.id._price)).setText("12.5");
        ((Spinner) quote.findViewById(R.id.spinner_price)).setSelection(1);
        ((Spinner) quote.findViewById(R.id.spinner_invoice)).setSelection(1);
        // The "订货" choice is the one that later shows as no stock in the stored quote.
        tap(quote, "订货");
        ((TextView) quote.findViewById(R.id._brief)).setText("三天可发货");
        pickPhoto(quote, Color.BLUE);
        // The picked photo appears in the form's first image slot.
        assertTrue(quote.findViewById(R.id.image1).isShown());
        TestSupport.observeNetwork();
        tap(quote, "提交报价");
        waitUntil("the quote saved", quote::isFinishing);
        assertEquals("提交成功，等待管理员审核", toast());
        // TestSupport checks the save went to /buy/quoteSave over HTTPS, after observeNetwork
        // started watching requests.
        TestSupport.sentOverHttps("/buy/quoteSave");

        detail = open(BuyDetailActivity.class, toDetail);
        // A fresh detail screen reloads from the server, so the new quote must come back from
        // storage with at least two rows.
        ListView lv = loadedList(detail, 2);
        // Price 12.5 with spinner_price at selection 1 reads as per kilogram in the stored quote.
        assertTrue(scrollTo(lv, "报价12.5元/公斤"));
        // The quote's phone is shown masked, only its first three characters kept.
        assertTrue(shows(lv, "051********"));
        assertTrue(shows(lv, "无现货"));
        // The quote is dated today, formatted as yyyy-MM-dd.
        assertTrue(shows(lv, new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void quoteWithoutNameOrPhoneIsRefused() throws Exception {
        login(101, 201, "factory1", "123456", "吴江春亚纺织造厂", "王建国", "0512-63000101");
        QuoteActivity quote = open(QuoteActivity.class, new Intent().putExtra("param1", 524).putExtra("param2", "寻找塔丝隆24"));
        ((TextView) quote.findViewById(R.id._name)).setText("");
        tap(quote, "提交报价");
        waitUntil("the refusal", () -> "联系人不能为空".equals(toast()));
        ((TextView) quote.findViewById(R.id._name)).setText("王建国");
        ((TextView) quote.findViewById(R.id._phone)).setText(" ");
        tap(quote, "提交报价");
        waitUntil("the refusal", () -> "联系电话不能为空".equals(toast()));
        // Neither refusal closes the form.
        assertFalse(quote.isFinishing());
    }

    @Test
    public void postedRequestShowsFirstInTheListWithItsPhotoAndHiddenPhone() throws Exception {
        loginDyer("123456");
        PurListActivity list = open(PurListActivity.class, new Intent());
        loadedList(list, 20);
        list.findViewById(R.id.nav_right2).performClick();
        BuyAddActivity add = open(started(list));
        // The add form is reached from the list's add button and prefills the contact from the
        // account.
        assertEquals("陈立", ((TextView) add.findViewById(R.id.contact)).getText().toString());

        ((TextView) add.findViewById(R.id.title)).setText("求购全棉府绸坯布");
        ((TextView) add.findViewById(R.id.quantity)).setText("800米");
        ((TextView) add.findViewById(R.id.brief)).setText("门幅160，克重稳定");
        add.findViewById(R.id._deadTime).performClick();
        Intent toCalendar = started(add);
        // The deadline picker is a separate screen opened from the intent the button started.
        Activity calendar = open(toCalendar);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        ((DatePicker) calendar.findViewById(R.id._datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        calendar.findViewById(R.id._confirm).performClick();
        // Handing the picker's result back to the add form sets the deadline, shown relative to
        // today as "10天后".
        shadowOf(add).receiveResult(toCalendar, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        assertTrue(shows(add, "10天后"));
        // Marks the phone as kept private, which the detail later enforces.
        add.findViewById(R.id.phoneKeep).performClick();
        pickPhoto(add, Color.RED);
        TestSupport.observeNetwork();
        tap(add, "发布采购");
        waitUntil("the request posted", add::isFinishing);
        assertEquals("发布成功，等待管理员审核", toast());
        TestSupport.sentOverHttps("/user/addPur");

        list = open(PurListActivity.class, new Intent());
        ListView lv = loadedList(list, 20);
        // The posted request comes back first in a reloaded list.
        assertEquals("求购全棉府绸坯布", pur(lv, 0).getTitle());
        lv.performItemClick(null, 0, 0);
        BuyDetailActivity detail = open(started(list));
        loadedList(detail, 1);
        Gallery gallery = detail.findViewById(R.id._flash);
        // The detail serves back the single uploaded photo.
        waitUntil("the photo served back", () -> gallery.isShown() && gallery.getCount() == 1);
        tap(detail, "电话联系");
        waitUntil("the hidden phone", () -> "电话已隐藏，请报价联系".equals(toast()));
        // With the phone kept private, calling shows a toast and dials nothing.
        assertNull(dialed());
    }

    @Test
    public void postingIsRefusedWithoutTitleOrWithAStaleAccount() throws Exception {
        loginDyer("654321");
        BuyAddActivity add = open(BuyAddActivity.class, new Intent());
        tap(add, "发布采购");
        // The empty title is refused at once, with no wait, so this check runs before any request
        // is sent.
        assertEquals("品名不能为空", toast());

        ((TextView) add.findViewById(R.id.title)).setText("求购人棉布");
        tap(add, "发布采购");
        // With a title the request reaches the server, which refuses the stored wrong password
        // with a login prompt.
        waitUntil("the server's refusal", () -> "请先登录".equals(toast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void buyerCardDialsShowsTheLogoRecordsTheVisitAndOpensHisPurchases() throws Exception {
        loginDyer("123456");
        BuyerActivity card = open(BuyerActivity.class, new Intent().putExtra("param", 103));
        waitUntil("the card", () -> shows(card, "上海华衣服饰有限公司"));
        assertTrue(shows(card, "张伟"));

        card.findViewById(R.id._call).performClick();
        // The office and mobile buttons each dial their own number.
        assertEquals("tel:0512-60000203", dialed().getDataString());
        card.findViewById(R.id._callMobile).performClick();
        assertEquals("tel:13800000103", dialed().getDataString());

        // The logo only becomes clickable once it has loaded.
        waitUntil("the logo", () -> card.findViewById(R.id._logo).hasOnClickListeners());
        card.findViewById(R.id._logo).performClick();
        Intent images = started(card);
        assertEquals(ImagesActivity.class.getName(), target(images));
        // Tapping the logo opens the viewer on a single image.
        assertEquals(1, ((ArrayList<?>) images.getSerializableExtra("param2")).size());

        card.findViewById(R.id.otherBuys).performClick();
        Intent his = started(card);
        assertEquals(HisPursActivity.class.getName(), target(his));
        // The other-purchases button opens this buyer's list by his user id.
        assertEquals(103, his.getIntExtra("userId", 0));

        // Logging in as the buyer shows the visit recorded when the card was opened under the
        // other account.
        login(103, 203, "buyer1", "123456", "上海华衣服饰有限公司", "张伟", "021-55000103");
        MyVisitorsActivity visitors = open(MyVisitorsActivity.class, new Intent());
        waitUntil("the visit", () -> shows(visitors, "盛泽永鑫印染厂"));
    }

    @Test
    public void hisPurchasesPageToTheLastAndTheFooterTapIsIgnored() throws Exception {
        HisPursActivity his = open(HisPursActivity.class, new Intent().putExtra("userId", 103));
        ListView lv = loadedList(his, 20);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Tapping a row opens the detail for that row's purchase id.
        assertEquals(((PurModel) lv.getItemAtPosition(0)).getPurId(), started(his).getIntExtra("param", 0));
        scrollToEnd(lv);
        // Position rows(lv) is just past the last data row, the footer, and tapping it starts
        // nothing.
        lv.performItemClick(lv.getChildAt(lv.getChildCount() - 1), rows(lv), 0);
        assertNull(started(his));

        // The earlier scrollToEnd has started the second page.
        waitUntil("the second page", () -> rows(lv) > 20);
        scrollToEnd(lv);
        waitUntil("the end of the list", () -> "已经没有数据了".equals(toast()));
    }

    @Test
    public void hisPurchasesKeepTheRetryOfAFailedPage() {
        HisPursActivity his = open(HisPursActivity.class, new Intent().putExtra("userId", 103));
        ListView lv = loadedList(his, 20);
        failNextPage(his, lv);
        scrollToEnd(lv);
        // After a failed page, scrolling to the end again keeps the one retry footer.
        assertEquals(1, lv.getFooterViewsCount());
    }

    @Test
    public void buysOfBuyerAskNothingMoreWhileAPageLoadsOrAfterItFailed() {
        BuysOfBuyerActivity buys = open(BuysOfBuyerActivity.class, new Intent().putExtra("param", 103));
        ListView lv = buys.findViewById(R.id.buys);
        // This list's pages hold 10 rows.
        waitUntil("the rows", () -> rows(lv) == 10);
        failNextPage(buys, lv);
        scrollToEnd(lv);
        // After the failure a further scroll starts no new load and keeps the one footer.
        assertEquals(1, lv.getFooterViewsCount());
        buys.findViewById(R.id.moredata_refresh).performClick();
        // Scrolling to the end while the retried page is loading must not start another load, and
        // the footer stays single.
        scrollToEnd(lv);
        waitUntil("the second page", () -> rows(lv) > 10);
        assertEquals(1, lv.getFooterViewsCount());
    }

    @Test
    public void quotesOfARequestIgnoreATapOnTheLoadingFooter() {
        QuotesActivity quotes = open(QuotesActivity.class, new Intent().putExtra("offerId", 501));
        ListView lv = loadedList(quotes, 20);
        // Position 20 is the loading footer after 20 rows, and tapping it starts nothing.
        lv.performItemClick(null, 20, 0);
        assertNull(started(quotes));
    }

    @Test
    public void detailRowsWithoutADetailOrAPhoneShowAndDialNothing() {
        // A plain Activity serves as context, so the adapter is tested without any screen or
        // server.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pur_M request = new Pur_M();
        request.setTitle("求购人棉布");
        request.setQuantity("");
        request.setPhoneKeep(false);
        Pur_M match = new Pur_M();
        match.setFlag(1);
        match.setPhone("13800000101");
        Pur_M noPhone = new Pur_M();
        noPhone.setFlag(1);
        noPhone.setPhone("");
        // Item 0 is the request; items 1 and 2 share flag 1, so the view made for item 1 can be
        // reused for item 2.
        BuyDetailAdapter adapter = new BuyDetailAdapter(activity.getLayoutInflater(), Arrays.asList(request, match, noPhone), activity);
        ListView parent = new ListView(activity);
        // A request with no detail set shows an empty detail line.
        assertEquals("", ((TextView) adapter.getView(0, null, parent).findViewById(R.id._detail)).getText().toString());
        // The view made for the match with a phone is rebound to the match without one.
        View row = adapter.getView(2, adapter.getView(1, null, parent), parent);
        row.findViewById(R.id._phone).performClick();
        // Tapping phone on the rebound row dials nothing, since the new item has an empty phone.
        assertNull(started(activity));
    }
}
