/*
 * Runs MainActivity's home tab and the pages it opens with Robolectric, against real network
 * replies. The feed is a RecyclerView whose adapter position 0 is the header, so moment n sits at
 * position n + 1, and tests wait for rows to be laid out before they use them. Some checks read
 * the page path last given to the mini-program SDK, and others read intents started from the main
 * screen. The will-buy, will-sell and delegate pages are reached from banner taps or header
 * shortcuts, and their forms are filled in and submitted.
 */
package cn.talvetec.zhaobu.home;

import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.global.activity.PhotoBrowserActivity;
import cn.talvetec.zhaobu.a.global.activity.SearchActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.model.MomentDTO;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.a.pub.OfferListActivity;
import cn.talvetec.zhaobu.common.activity.HtmlActivity;
import cn.talvetec.zhaobu.common.adapter.HomeAdapter;
import cn.talvetec.zhaobu.a.pub.PBShopActivity;
import cn.talvetec.zhaobu.factory.ShopListActivity;
import cn.talvetec.zhaobu.home.buy.PurListActivity;
import cn.talvetec.zhaobu.mine.LoginActivity;
import cn.talvetec.zhaobu.mine.settings.DelegateActivity;
import cn.talvetec.zhaobu.mine.settings.UsActivity;
import cn.talvetec.zhaobu.mine.settings.WillBuyActivity;
import cn.talvetec.zhaobu.mine.settings.WillSellActivity;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab (HomeFragment in MainActivity) and the will-buy, will-sell and delegate pages, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The controller is kept so tests can drive the lifecycle of MainActivity, such as restart
     * after publishing or destroy before replies arrive.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Besides the token, the account's mobile, company name and contact are set because the
     * publish page path is built from them.
     */
    private static void login() {
        Account_M a = new Account_M();
        a.setUserId(101);
        a.setComId(201);
        a.setUsername("factory1");
        a.setPassword("123456");
        a.setComName("吴江春亚纺织造厂");
        a.setContact("王建国");
        a.setPhone("0512-63000101");
        a.setMobile("13800000101");
        a.setEmail("factory1@example.com");
        a.setToken("tok-factory1");
        MyTool.doLogin(a);
    }

    /** MainActivity as SplashActivity starts it; its first tab is the home tab. */
    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The item count includes rows that are not moments, so more than 20 items means the first
        // page has arrived.
        waitUntil("the first feed page", () -> recycler().getAdapter().getItemCount() > 20);
    }

    private RecyclerView recycler() {
        return main.findViewById(R.id.recyclerView);
    }

    private int moments() {
        // The adapter count minus the two rows that are not moments, one of them the header at
        // position 0.
        return recycler().getAdapter().getItemCount() - 2;
    }

    /** The feed row of the moment at this index (header first), scrolled into view. */
    private View row(int index) {
        // Scrolling only asks for a layout, so the view holder is waited for before its item view
        // is returned.
        recycler().scrollToPosition(index + 1);
        waitUntil("row " + index, () -> recycler().findViewHolderForAdapterPosition(index + 1) != null);
        return recycler().findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private void scrollToEnd() {
        // Scrolling to the last row is what the tests use to make the feed load its next page.
        recycler().scrollToPosition(recycler().getAdapter().getItemCount() - 1);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails unless the intent targets the expected class, then builds that activity from the
        // intent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom layout, so its text is read from TextViewInfo.
        return ((TextView) toast.getView().findViewById(R.id.TextViewInfo)).getText().toString();
    }

    @Test
    public void feedShowsNewestMomentsWithTheUsersLikesAndOpensDetailAndPhotos() {
        login();
        openHome();
        assertTrue(shows(row(0), "新品上架第1批"));
        ImageView like = row(1).findViewById(R.id.likeIcon);
        // When logged in, the second moment is drawn with the liked icon.
        assertEquals(R.drawable.moment_like_on, shadowOf(like.getDrawable()).getCreatedFromResId());

        TextView expand = row(0).findViewById(R.id.expandBrief);
        assertEquals("全文", expand.getText().toString());
        expand.performClick();
        waitUntil("the full text", () -> "收起".equals(((TextView) row(0).findViewById(R.id.expandBrief)).getText().toString()));
        // Expanding a brief removes its line limit, so the full text shows.
        assertEquals(Integer.MAX_VALUE, ((TextView) row(0).findViewById(R.id.brief)).getMaxLines());

        row(0).performClick();
        // Logged in, tapping a moment opens the mini-program detail page with the moment's id and
        // the account token.
        assertEquals("pages/moment/detail?quit=1&id=801&token=tok-factory1", DCUniMPSDK.getInstance().getLastPagePath());

        row(2).findViewById(R.id.img1).performClick();
        PhotoBrowserActivity photos = open(PhotoBrowserActivity.class, started(main));
        // Tapping img1 on the third row opens the photo browser at the second of its two photos.
        assertTrue(shows(photos, "2/2"));
    }

    @Test
    public void aMomentWithFourPhotosShowsThreeInItsGrid() {
        openHome();
        List<MomentDTO> data = ((HomeAdapter) recycler().getAdapter()).getData();
        // Picks the first moment with exactly three photos and gives it a fourth. The test expects
        // the grid still to show img2.
        int at = IntStream.range(0, data.size()).filter(i -> data.get(i).getImgList().size() == 3).findFirst().getAsInt();
        List<String> photos = new ArrayList<>(data.get(at).getImgList());
        photos.add(photos.get(0));
        data.get(at).setImgList(photos);
        recycler().getAdapter().notifyDataSetChanged();
        assertEquals(View.VISIBLE, row(at).findViewById(R.id.img2).getVisibility());
    }

    @Test
    public void publishOpensTheAddPageAndTheFeedReloadsOnReturn() {
        login();
        // Network observation starts before the home screen opens, so the feed requests are
        // recorded.
        TestSupport.observeNetwork();
        openHome();
        scrollToEnd();
        waitUntil("the second page", () -> moments() > 20);

        main.findViewById(R.id.publishMoment).performClick();
        assertEquals("pages/moment/add?quit=1&token=tok-factory1&mobile=13800000101&comName=吴江春亚纺织造厂&contact=王建国",
                DCUniMPSDK.getInstance().getLastPagePath());
        // Returning from the publish page restarts MainActivity, and the feed reloads to exactly
        // its first page of 20 moments.
        controller.pause().stop().restart().start().resume();
        waitUntil("the first page again", () -> moments() == 20);
        TestSupport.sentOverHttps("/api/listMoment");
    }

    @Test
    public void leavingBeforeTheFeedBannerOrNextPageComeCrashesNothing() {
        // The screen is destroyed before the banner and first feed replies come back. The test
        // expects repliesAfter to return an empty list.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(2, () -> controller = Robolectric.buildActivity(MainActivity.class).setup(),
                () -> controller.pause().stop().destroy(), "/api/listBanner", "/api/listMoment"));
        login();
        openHome();
        // The same check for the next-page request started by scrolling to the end.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, this::scrollToEnd,
                () -> controller.pause().stop().destroy(), "/api/listMoment"));
    }

    @Test
    public void feedLoadsMoreUntilTheServerHasNoMore() {
        openHome();
        scrollToEnd();
        waitUntil("the second page", () -> moments() > 20);
        int all = moments();
        scrollToEnd();
        // Once the server has no more moments the footer shows the end-of-data text, and the
        // moment count must not grow.
        waitUntil("the end of the feed", () -> shows(main, "没有更多数据"));
        assertEquals(all, moments());
    }

    @Test
    public void loggedOutMomentAndPublishOpenLogin() {
        openHome();
        ImageView like = row(1).findViewById(R.id.likeIcon);
        // Logged out, the second moment is drawn with the plain like icon.
        assertEquals(R.drawable.moment_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        String before = DCUniMPSDK.getInstance().getLastPagePath();

        row(0).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.publishMoment).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        // Neither tap may open a mini-program page, so the SDK's last path stays as it was.
        assertEquals(before, DCUniMPSDK.getInstance().getLastPagePath());
    }

    /** Swipes the home banner to page i and taps it; returns the started intent. */
    private Intent tapBanner(int i) {
        // Scrolls back to the top so the header with the banner is laid out.
        recycler().scrollToPosition(0);
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_guide_content)).getChildAt(0);
        waitUntil("the banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // Jumps without animation, then waits until the page is laid out at the pager's scroll
        // offset.
        pager.setCurrentItem(i, false);
        waitUntil("banner " + i, () -> current(pager) != null);
        current(pager).performClick();
        return started(main);
    }

    @Test
    public void bannerTapsFollowTheirTargetType() {
        openHome();
        // Banner 0 opens will-buy, 1 opens will-sell, 2 opens a shop for user 101, and 3 opens a
        // web page with its link.
        assertEquals(WillBuyActivity.class.getName(), tapBanner(0).getComponent().getClassName());
        assertEquals(WillSellActivity.class.getName(), tapBanner(1).getComponent().getClassName());
        Intent shop = tapBanner(2);
        assertEquals(PBShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(101, shop.getIntExtra("userId", 0));
        Intent html = tapBanner(3);
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("http://www.fabric-market.example/news/1.html", html.getStringExtra("link"));
    }

    private static View current(ViewPager pager) {
        // The visible page is the laid-out child, with a width above 0, whose left edge equals the
        // pager's scroll offset. The method gives null before layout.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void willBuyLinkOpensAboutUs() {
        openHome();
        WillBuyActivity willBuy = open(WillBuyActivity.class, tapBanner(0));
        TextView content = willBuy.findViewById(R.id._content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the about-us label, and clicking it must
        // open UsActivity.
        assertEquals("【关于我们】", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertTrue(shows(open(UsActivity.class, started(willBuy)), "关于我们"));
    }

    @Test
    public void willSellDelegatesTheSupplyRequest() {
        openHome();
        WillSellActivity willSell = open(WillSellActivity.class, tapBanner(1));
        findText(willSell, "我要委托供货").performClick();
        DelegateActivity delegate = open(DelegateActivity.class, started(willSell));
        // The will-sell page starts the delegate form with 2 as its "param" extra, and the form
        // shows the supply title.
        assertEquals(2, delegate.getIntent().getIntExtra("param", 0));
        assertTrue(shows(delegate, "我要供货"));
        submit(delegate, "李明", "13900000001", "盛泽明达纺织");
        waitUntil("the reply", delegate::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void entrustShortcutFormRefusesEmptyFieldsThenPosts() {
        openHome();
        main.findViewById(R.id.menu_kefu).performClick();
        DelegateActivity delegate = open(DelegateActivity.class, started(main));
        assertTrue(shows(delegate, "我要采购"));
        // Fields are checked in order, contact, phone and then company, and each empty field is
        // refused with its own toast before anything is posted.
        submit(delegate, "", "13900000002", "盛泽华彩服饰");
        assertEquals("联系人不能为空", toast());
        submit(delegate, "赵丽", "", "盛泽华彩服饰");
        assertEquals("联系电话不能为空", toast());
        submit(delegate, "赵丽", "13900000002", "");
        assertEquals("公司名称不能为空", toast());
        submit(delegate, "赵丽", "13900000002", "盛泽华彩服饰");
        waitUntil("the reply", delegate::isFinishing);
        assertEquals("提交成功", toast());
    }

    private static void submit(DelegateActivity delegate, String contact, String phone, String com) {
        ((TextView) delegate.findViewById(R.id._contact)).setText(contact);
        ((TextView) delegate.findViewById(R.id._phone)).setText(phone);
        ((TextView) delegate.findViewById(R.id._com)).setText(com);
        findText(delegate, "提交委托").performClick();
    }

    @Test
    public void headerShortcutsOpenTheirScreens() {
        openHome();
        recycler().scrollToPosition(0);
        // The header shortcuts are tapped after scrolling to the top, since they live in the
        // header row.
        main.findViewById(R.id.menu_puradd).performClick();
        assertEquals(PurListActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.menu_purs).performClick();
        assertTrue(shows(open(OfferListActivity.class, started(main)), "春亚纺"));
        main.findViewById(R.id.menu_shops).performClick();
        assertTrue(shows(open(ShopListActivity.class, started(main)), "春亚纺"));
        main.findViewById(R.id._search).performClick();
        assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());
    }

    private static View findText(Activity activity, String text) {
        // Searches the whole window through TestSupport.view, starting at the decor view.
        return TestSupport.view(activity.getWindow().getDecorView(), text);
    }

}
