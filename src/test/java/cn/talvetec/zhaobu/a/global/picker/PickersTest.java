/*
 * Robolectric tests of the two pickers: the tag picker lists tags, hands the tapped one to its
 * callback and closes, the category picker lists initial letters and switches its categories when
 * a letter is tapped, and a failed load shows a retry view that reloads. Each picker reports
 * through an AtomicReference that the test polls while idling the main looper.
 */
package cn.talvetec.zhaobu.a.global.picker;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.shows;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.TestSupport;
import cn.talvetec.zhaobu.a.global.model.Dict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The factory-tag and processing-category pickers of the factory list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * JUnit makes a new test instance per test, so each test hosts its picker in a fresh blank
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    /**
     * May return null until the picker's layout is attached, hence the null checks in the waits.
     */
    private RecyclerView recycler(int id) {
        return decor().findViewById(id);
    }

    /**
     * Only laid-out children are searched, so a row scrolled out of view yields null as well.
     */
    private static View row(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (shows(recycler.getChildAt(i), text)) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    private ComTagPicker comTagPicker(AtomicReference<Dict> chosen) {
        // A 48 px tall anchor in the content view gives the tag picker something to be shown
        // against.
        View anchor = new TextView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(anchor,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        ComTagPicker picker = new ComTagPicker(activity, anchor, chosen::set);
        picker.show();
        return picker;
    }

    @Test
    public void factoryTagPickerShowsTheTagsAndHandsTheChosenOneOn() {
        AtomicReference<Dict> chosen = new AtomicReference<>();
        ComTagPicker picker = comTagPicker(chosen);
        waitUntil("the tags", () -> recycler(R.id.recyclerView) != null && row(recycler(R.id.recyclerView), "消光") != null);

        row(recycler(R.id.recyclerView), "消光").performClick();
        waitUntil("the choice", () -> chosen.get() != null);
        assertEquals("消光", chosen.get().getName());
        // Name and id 3 are the stub server's data for this tag.
        assertEquals(3, chosen.get().getId());
        assertFalse(picker.isShowing());
    }

    @Test
    public void processingCategoryPickerShowsLettersAndTheirCategories() {
        AtomicReference<Dict> chosen = new AtomicReference<>();
        PbSortPicker picker = new PbSortPicker(activity, chosen::set);
        picker.show();
        // At least two letters are needed for the second tap, and a first category to compare
        // against later.
        waitUntil("the letters", () -> recycler(R.id.letterRecycler) != null && recycler(R.id.letterRecycler).getChildCount() > 1
                && recycler(R.id.sortRecycler).getChildCount() > 0);
        RecyclerView letters = recycler(R.id.letterRecycler);
        RecyclerView sorts = recycler(R.id.sortRecycler);
        String firstOfFirstLetter = ((TextView) sorts.getChildAt(0).findViewById(R.id.text)).getText().toString();

        letters.getChildAt(1).performClick();
        // The change is detected by the first category's text, which assumes the two letters start
        // with different names.
        waitUntil("the second letter's categories", () -> sorts.getChildCount() > 0
                && !firstOfFirstLetter.equals(((TextView) sorts.getChildAt(0).findViewById(R.id.text)).getText().toString()));
        String name = ((TextView) sorts.getChildAt(0).findViewById(R.id.text)).getText().toString();
        sorts.getChildAt(0).performClick();
        waitUntil("the choice", () -> chosen.get() != null);
        assertEquals(name, chosen.get().getName());
        // The sid must end with a dot, the form of category ids such as "2.17.".
        assertTrue(chosen.get().getSid().endsWith("."));
    }

    @Test
    public void pickerShowsItsErrorViewWhenTheServerFailsAndRetriesOnTap() {
        AtomicReference<Dict> chosen = new AtomicReference<>();
        // Only the first load happens offline; the retry after offline returns reaches the stub
        // server.
        offline(() -> {
            comTagPicker(chosen);
            waitUntil("the error view", () -> shows(decor(), "加载失败"));
        });
        View error = TestSupport.view(decor(), "加载失败，点击重试");
        error.performClick();
        waitUntil("the tags after retry", () -> row(recycler(R.id.recyclerView), "消光") != null);
    }

}
