/*
 * Robolectric tests walk the buyer's quote screens: from the mine tab to the list of own requests,
 * into one request's quotes, and out to the sample viewer, the dialer and the shop screen. Each
 * hop captures the intent a click starts and builds the next activity from it. Other tests page
 * one request's quotes to their end, scroll rows away and back to check that reused rows show
 * their own photos or the placeholder, and make loads fail to check the retry. Every test logs in
 * first, and requestWithAQuote posts server data before any screen opens.
 */
package cn.talvetec.zhaobu.mine.quote;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static cn.talvetec.zhaobu.mine.MineTiles.addRequest;
import static cn.talvetec.zhaobu.mine.MineTiles.base64;
import static cn.talvetec.zhaobu.mine.MineTiles.dragToEnd;
import static cn.talvetec.zhaobu.mine.MineTiles.failedNextPageKeepsItsRetry;
import static cn.talvetec.zhaobu.mine.MineTiles.login;
import static cn.talvetec.zhaobu.mine.MineTiles.mineTab;
import static cn.talvetec.zhaobu.mine.MineTiles.placeholder;
import static cn.talvetec.zhaobu.mine.MineTiles.post;
import static cn.talvetec.zhaobu.mine.MineTiles.row;
import static cn.talvetec.zhaobu.mine.MineTiles.tap;
import static cn.talvetec.zhaobu.mine.MineTiles.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.pub.PBShopActivity;
import cn.talvetec.zhaobu.common.model.CommonModel;
import cn.talvetec.zhaobu.mine.QuotesActivity;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.mine.QuotesActivity;
import cn.talvetec.zhaobu.mine.bean.Quote;
import cn.talvetec.zhaobu.util.JSONTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/** Mine tab, job 6: quotes received (MyQuoteBuysActivity, then MyQuotesActivity for one request). */
@RunWith(RobolectricTestRunner.class)
public class QuotesReceivedTest {

    /**
     * Polls until started(activity) yields an intent and returns that same intent; the one-element
     * array lets the lambda keep what it polled, so the intent is not fetched a second time after
     * the wait.
     */
    private static Intent next(Activity activity) {
        Intent[] intent = new Intent[1];
        waitUntil("a started screen", () -> (intent[0] = started(activity)) != null);
        return intent[0];
    }

    /** yarn1's new request with one quote from factory1 carrying two sample photos. */
    private static String requestWithAQuote() {
        // The nanoTime suffix makes the title unique per run, so the title lookup below matches
        // only the request made here even when earlier runs left requests with the same prefix.
        String title = "报价单" + System.nanoTime();
        addRequest("yarn1", title);
        // Stays 0 if no listed request has the title; if several did, the last match would win.
        int buyId = 0;
        for (Object o : JSON.parseArray(JSONTool.readJSONFeed("http://app.bolt-market.example/user/myBuys?userId=105"))) {
            if (title.equals(((JSONObject) o).getString("title"))) {
                buyId = ((JSONObject) o).getIntValue("buyId");
            }
        }
        Map<String, Object> q = new HashMap<>();
        q.put("buyId", buyId);
        q.put("userId", 101);
        q.put("price", "3.5");
        q.put("unit", "元/米");
        q.put("memo", "现货供应");
        q.put("name", "王建国");
        q.put("com", "吴江春亚纺织造厂");
        q.put("phone", "13800000101");
        q.put("stockId", 1);
        q.put("invoice", 1);
        // Two image fields encoded from solid colours give the quote exactly two samples, which is
        // the count the viewer intent is checked for later.
        q.put("image0", base64(Color.RED));
        q.put("image1", base64(Color.BLUE));
        // Only the raw response text is checked, and it must contain a result of 1 for the quote
        // to count as saved.
        assertTrue(post("http://app.fabric-market.example/buy/quoteSave", q).contains("\"result\":1"));
        return title;
    }

    @Test
    public void myRequestShowsItsQuoteWithPhotosDialAndShop() {
        String title = requestWithAQuote();
        login("yarn1");
        // The list is built from the intent the mine tab's tile fires, so the tile's wiring is
        // covered as well as the screen.
        Activity buys = Robolectric.buildActivity(MyQuoteBuysActivity.class, tap(mineTab(), R.id.factoryQuote)).setup().get();
        ListView list = buys.findViewById(R.id.listView);
        waitUntil("my request", () -> row(list, title) != null);
        assertTrue(shows(row(list, title), "1人报价"));
        row(list, title).findViewById(R.id._see).performClick();

        Activity quotes = Robolectric.buildActivity(MyQuotesActivity.class, next(buys)).setup().get();
        ListView quoteList = quotes.findViewById(R.id.listView);
        // Waiting on the sample button rather than on the row alone matters, because the button
        // only becomes visible once the quote's photo has arrived.
        waitUntil("the quote's photo", () -> quoteList.getChildCount() > 0
                && quoteList.getChildAt(0).findViewById(R.id._see).isShown());
        View quote = quoteList.getChildAt(0);
        assertTrue(shows(quote, "吴江春亚纺织造厂"));
        assertTrue(shows(quote, "3.5元/米"));

        quote.findViewById(R.id._see).performClick();
        Intent images = next(quotes);
        // param2 carries the sample paths; the quote was posted with two images, so two entries
        // are expected.
        assertEquals(2, ((List<?>) images.getSerializableExtra("param2")).size());
        Activity viewer = Robolectric.buildActivity(ImagesActivity.class, images).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        waitUntil("the first sample", () -> pager.getChildCount() > 0);
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());

        quote.findViewById(R.id._phone).performClick();
        Intent dial = next(quotes);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000101", dial.getDataString());

        quoteList.performItemClick(quote, 0, 0);
        Intent shop = next(quotes);
        assertEquals(PBShopActivity.class.getName(), shop.getComponent().getClassName());
        // 101 is the userId posted with the quote, so the shop screen must open for the factory
        // that quoted.
        assertEquals(101, shop.getIntExtra("userId", 0));
    }

    @Test
    public void aQuoteListRowReboundToAnUnloadedQuoteShowsThePlaceholderWhileItsPhotoLoads() {
        login("buyer1");
        ListView list = Robolectric.buildActivity(QuotesActivity.class).setup().get().getListView();
        View[] loaded = new View[1];
        // Finds a shown row whose image view already holds a loaded photo rather than the
        // placeholder.
        waitUntil("a loaded photo", () -> (loaded[0] = IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt)
                .filter(v -> v.findViewById(R.id.image) != null && !placeholder(v.findViewById(R.id.image))).findFirst().orElse(null)) != null);
        // Starts at the last quote before the footers; with 22 entries and one footer, last starts
        // at 20, then steps back past quotes that have no image.
        int last = list.getCount() - list.getFooterViewsCount() - 1;
        while (((Quote) list.getAdapter().getItem(last)).getImage().isEmpty()) {
            last--;
        }
        // Rebinds the loaded row's view to a different quote through the adapter's reuse path;
        // right after binding it must drop the old photo and show the placeholder until the new
        // one loads.
        list.getAdapter().getView(last, loaded[0], list);
        assertTrue(placeholder(loaded[0].findViewById(R.id.image)));
    }

    @Test
    public void theLastPageOfQuotesEndsTheList() {
        login("buyer1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyQuotesActivity.class).putExtra("offerId", 501);
        ListView list = Robolectric.buildActivity(MyQuotesActivity.class, intent).setup().get().findViewById(R.id.listView);
        // A count above 20 means the first page has arrived in the list.
        waitUntil("the first page", () -> list.getCount() > 20);
        dragToEnd(list);
        // An adapter count above 21 means the drag fetched and appended a second page.
        waitUntil("the second page", () -> list.getAdapter().getCount() > 21);
        dragToEnd(list);
        // The second drag finds no further page, which the list reports with its no-more-data
        // toast.
        waitUntil("the end", () -> "已经没有数据了".equals(toast()));
        assertTrue(shows(list.getChildAt(list.getChildCount() - 1), "平望鑫源20织造有限公司"));
    }

    /** The sample photo of the quote in this shown row, or "" (a row without samples, the footer). */
    private static String sample(ListView list, int child) {
        // Child indexes count only shown rows, so the first visible position is added to reach the
        // list position; a footer or any item that is not a CommonModel gives "".
        Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + child);
        return item instanceof CommonModel ? ((CommonModel) item).getParamStr2() : "";
    }

    /** Whether each shown quote row with samples shows its sample button (its photo has come). */
    private static boolean samplesShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!sample(list, i).isEmpty() && !list.getChildAt(i).findViewById(R.id._see).isShown()) {
                return false;
            }
        }
        // An empty list gives false, so a wait on this cannot pass before any row has been drawn.
        return list.getChildCount() > 0;
    }

    @Test
    public void sampleButtonsOpenTheSamplesOfTheirOwnQuotesAfterScrollingBack() {
        login("buyer1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyQuotesActivity.class).putExtra("offerId", 501);
        Activity quotes = Robolectric.buildActivity(MyQuotesActivity.class, intent).setup().get();
        ListView list = quotes.findViewById(R.id.listView);
        waitUntil("the first quotes' samples", () -> list.getCount() > 20 && samplesShown(list));
        // a finger moves the list down a few quotes and back up: the rows' views are used again for other quotes
        int step = list.getChildAt(0).getHeight() / 2;
        // Scrolls down until the sixth quote is at the top, waiting after each step for every
        // shown sample button.
        while (list.getFirstVisiblePosition() < 6) {
            list.scrollListBy(step);
            waitUntil("the shown quotes' samples", () -> samplesShown(list));
        }
        HashSet<String> checked = new HashSet<>();
        // Scrolls back until the first row is fully at the top again, checking the rows shown at
        // each step.
        while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0) {
            list.scrollListBy(-step);
            waitUntil("the shown quotes' samples", () -> samplesShown(list));
            for (int i = 0; i < list.getChildCount(); i++) {
                String own = sample(list, i);
                // The set makes each distinct sample path get clicked once, however many steps
                // keep its row on screen.
                if (!own.isEmpty() && checked.add(own)) {
                    list.getChildAt(i).findViewById(R.id._see).performClick();
                    Object first = ((List<?>) next(quotes).getSerializableExtra("param2")).get(0);
                    // Only the part from the first slash on is compared; for a sample "a/b.jpg"
                    // the viewer's first path must end with "/b.jpg", whatever comes before it.
                    assertTrue(first + " is not " + own, String.valueOf(first).endsWith(own.substring(own.indexOf('/'))));
                }
            }
        }
    }

    @Test
    public void aFailedNextPageOfQuotesToMeKeepsItsRetryWhenScrolledAgain() {
        login("buyer1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class);
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, intent).setup().get();
        failedNextPageKeepsItsRetry(quotes, quotes.getListView());
    }

    @Test
    public void aFailedLoadOffersARetry() {
        login("buyer1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyQuoteBuysActivity.class);
        Activity[] buys = new Activity[1];
        // The activity is built and its failure awaited inside the offline block, so the first
        // load fails; the retry below is tapped once the block has ended.
        offline(() -> {
            buys[0] = Robolectric.buildActivity(MyQuoteBuysActivity.class, intent).setup().get();
            waitUntil("the failure", () -> buys[0].findViewById(R.id.loadfail).isShown());
        });
        buys[0].findViewById(R.id.loadretry).performClick();
        // A row containing the purchase-request text shows that the retry loaded the requests.
        waitUntil("my requests", () -> row(buys[0].findViewById(R.id.listView), "求购") != null);
    }
}
