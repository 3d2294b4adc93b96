/*
 * Robolectric tests of factory listings against the stub server. ShopListActivity shows a
 * category's factories in a RecyclerView that pages by scrolling, with tag and category pickers
 * that refilter it; SearchActivity keeps a keyword history and hands keywords to
 * ShopListBySearchActivity; ComsFragment, hosted in MainActivity, pages a ListView through a
 * footer and reloads on search results delivered via onActivityResult. Helpers read adapter data
 * rather than views, so rows off screen still count.
 */
package cn.talvetec.zhaobu.factory;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.repliesAfter;
import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static cn.talvetec.zhaobu.sort.CategoryTest.row;
import static cn.talvetec.zhaobu.sort.CategoryTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.SearchActivity;
import cn.talvetec.zhaobu.a.global.model.Com;
import cn.talvetec.zhaobu.a.pub.PBShopActivity;
import cn.talvetec.zhaobu.common.adapter.ComListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The factory list of a category with its pickers, the factory search and its results, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FactoryListTest {

    /** As the category tab opens it for a chosen category. */
    private static Activity open(String cate2Id, String cate2Name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class)
                .putExtra("cate2Id", cate2Id).putExtra("cate2Name", cate2Name).putExtra("letter", "");
        return Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
    }

    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data rather than its views, so rows not laid out are included.
        for (Com com : ((ComListAdapter) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter()).getData()) {
            names.add(com.getComName());
        }
        return names;
    }

    /** Scrolls to the end of the list until the adapter says there is no more. */
    private static void pageToTheEnd(Activity list) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        waitUntil("the last page", () -> {
            // waitUntil idles the looper before each check, so the scroll made here is handled on
            // the next pass; scrolling to the last item is what asks for the next page, until the
            // footer text for no more data shows.
            recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            return shows(list, "没有更多数据");
        });
    }

    private static View text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Unlike TestSupport.view, any TextView with the exact text matches, clickable or not.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void factoryListPagesToTheEndAndARowDialsOrOpensTheShop() {
        Activity list = open("2.17.", "春亚纺");
        waitUntil("the first page", () -> row(list.getWindow().getDecorView(), "盛泽宏达1织造有限公司") != null);
        View shop = row(list.getWindow().getDecorView(), "盛泽宏达1织造有限公司");

        shop.findViewById(R.id.call).performClick();
        // The dial is recorded on the application rather than on the list activity, so it is read
        // from there.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        shop.performClick();
        Intent intent = started(list);
        assertEquals(PBShopActivity.class.getName(), intent.getComponent().getClassName());
        // userId 110 is this factory's id in the stub data.
        assertEquals(110, intent.getIntExtra("userId", 0));

        pageToTheEnd(list);
        // More than 20 names shows later pages were appended to the first rather than replacing
        // it.
        assertTrue(names(list).size() > 20);
        assertTrue(names(list).contains("震泽华丰21织造有限公司"));
    }

    @Test
    public void pickersRefilterTheListAndANewCategoryClearsTheTag() {
        Activity list = open("2.17.", "春亚纺");
        // A named factory that the tag filter later removes is awaited so the change can be seen.
        waitUntil("the first page", () -> names(list).contains("平望永盛2织造有限公司"));

        list.findViewById(R.id.menuThirdSort).performClick();
        tap(list, "消光");
        // Tagging 消光 must bring in factory 3 and drop factory 2.
        waitUntil("the tagged factories", () -> names(list).contains("震泽恒泰3织造有限公司")
                && !names(list).contains("平望永盛2织造有限公司"));
        assertTrue(shows(list, "消光"));

        list.findViewById(R.id.menuSort).performClick();
        // The category picker goes letter first, then category.
        tap(list, "X");
        tap(list, "雪纺");
        waitUntil("the factories of 雪纺", () -> names(list).contains("桃源天成23织造有限公司"));
        assertTrue(shows(list, "雪纺"));
        // 特性 showing again means the tag label was reset along with the new category.
        assertTrue(shows(list, "特性"));

        list.findViewById(R.id.menuThirdSort).performClick();
        // For any category other than 春亚纺 the tag picker is refused with a toast.
        waitUntil("the refusal", () -> "该选项仅支持春亚纺".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchKeepsItsHistoryAndPagesThroughTheFactoriesFound() {
        Activity list = open("2.17.", "春亚纺");
        list.findViewById(R.id.nav_search).performClick();
        Intent toSearch = started(list);
        Activity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        search.findViewById(R.id._search).performClick();
        // An empty keyword is refused with a toast.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id._keywords)).setText("织造");
        search.findViewById(R.id._search).performClick();
        Intent toResults = started(search);
        assertEquals("织造", toResults.getStringExtra("keywords"));

        Activity results = Robolectric.buildActivity(ShopListBySearchActivity.class, toResults).setup().get();
        waitUntil("the factories found", () -> names(results).size() > 0);
        pageToTheEnd(results);
        assertTrue(names(results).size() > 20);

        // A new SearchActivity from the same intent shows the keyword, so the history outlives the
        // activity.
        Activity again = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        ListView history = again.findViewById(R.id._history);
        waitUntil("the history", () -> shows(history, "织造"));
        // Tapping a history entry searches again with that keyword.
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals("织造", started(again).getStringExtra("keywords"));

        again.findViewById(R.id._clear).performClick();
        // After clearing, even a fresh instance shows no history.
        assertFalse(shows(Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get(), "织造"));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListBySearchActivity.class)
                .putExtra("keywords", "无此工厂");
        Activity results = Robolectric.buildActivity(ShopListBySearchActivity.class, intent).setup().get();
        // The stub server matches no factory for this keyword.
        waitUntil("the empty view", () -> shows(results, "暂无数据"));
    }

    @Test
    public void factoryListShowsTheErrorViewOfflineAndReloadsOnTap() {
        // An array holds the activity so the lambda can assign it.
        Activity[] list = new Activity[1];
        offline(() -> {
            list[0] = open("9.1.", "服装面料");
            waitUntil("the error view", () -> shows(list[0], "加载失败，点击重试"));
        });
        // The retry runs after offline ends, so it reaches the stub server.
        text(list[0].getWindow().getDecorView(), "加载失败，点击重试").performClick();
        waitUntil("the factories", () -> shows(list[0], "绍兴柯桥美达面料"));
    }

    /** The factory list fragment as the main screen hosts it. */
    private static ComsFragment coms(MainActivity main) {
        ComsFragment coms = new ComsFragment();
        // commitNow adds the fragment at once into MainActivity's content, next to its own tabs.
        main.getFragmentManager().beginTransaction().add(R.id.content, coms).commitNow();
        return coms;
    }

    private static List<String> companies(ListView list) {
        List<String> names = new ArrayList<>();
        // The loading footer is counted by the adapter, so footer views are subtracted; rows are
        // factory.bean.Com, not the model Com used above.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((cn.talvetec.zhaobu.factory.bean.Com) list.getAdapter().getItem(i)).getTitle());
        }
        return names;
    }

    /** Scrolls the list to its last row (the footer while there is one) and lets it settle. */
    private static void toTheEnd(ListView list) {
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports all rows as visible and the scroll as stopped, which is what makes the fragment
        // ask for another page.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Intent search(String keywords) {
        // Carries only the keywords extra, the part of a search result the fragment reads.
        return new Intent().putExtra("keywords", keywords);
    }

    @Test
    public void factoryFragmentOpensAShopOfALaterPageAndAfterASearchHidesTheEmptyViewAndPagesAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComsFragment coms = coms(main);
        ListView list = main.findViewById(R.id.coms_listView);
        waitUntil("the first page", () -> companies(list).size() == 20);
        // The footer's position is disabled so a tap on it opens nothing.
        assertFalse("the loading footer takes no taps", list.getAdapter().isEnabled(list.getCount() - 1));
        toTheEnd(list);
        waitUntil("the second page", () -> companies(list).contains("七都东方24织造有限公司"));
        int at = companies(list).indexOf("七都东方24织造有限公司");
        // A null view is enough because the item click works from the position.
        list.performItemClick(null, at, at);
        assertEquals(PBShopActivity.class.getName(), started(main).getComponent().getClassName());
        toTheEnd(list);
        // After the last page a further scroll to the end still leaves no footer.
        assertEquals(0, list.getFooterViewsCount());

        // Delivers a search result as the search screen's return would: request code 1, RESULT_OK.
        coms.onActivityResult(1, Activity.RESULT_OK, search("无此工厂"));
        waitUntil("the empty view", () -> main.findViewById(R.id.coms_empty).isShown());
        coms.onActivityResult(1, Activity.RESULT_OK, search("织造"));
        waitUntil("the factories found", () -> list.isShown() && companies(list).size() == 20);
        // A search with results must hide the empty view shown by the previous one.
        assertFalse(main.findViewById(R.id.coms_empty).isShown());
        toTheEnd(list);
        waitUntil("their second page", () -> companies(list).size() > 20);
    }

    @Test
    public void factoryFragmentDropsAPageOfTheListBeforeASearchAndLeavingCrashesNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComsFragment coms = coms(main);
        ListView list = main.findViewById(R.id.coms_listView);
        waitUntil("the first page", () -> companies(list).size() == 20);
        toTheEnd(list);
        // The search starts while the second page requested by toTheEnd is still pending.
        coms.onActivityResult(1, Activity.RESULT_OK, search("锦程"));
        waitUntil("the factory found", () -> companies(list).contains("盛泽锦程面料行"));
        // The pause gives a late second-page reply time to arrive; the list must still hold only
        // the search's result.
        Thread.sleep(1000);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Collections.singletonList("盛泽锦程面料行"), companies(list));

        // One /com/comList call is held until the fragment is removed; no thread may throw on its
        // late reply.
        assertEquals(Collections.emptyList(), repliesAfter(1, () -> coms.onActivityResult(1, Activity.RESULT_OK, search("织造")),
                () -> main.getFragmentManager().beginTransaction().remove(coms).commitNow(), "/com/comList"));
    }
}
