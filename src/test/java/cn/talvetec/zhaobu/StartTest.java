/*
 * Robolectric tests of the main screen: the launcher chain from SplashActivity into MainActivity,
 * tab switching that swaps the visible fragment in MainActivity.fragments and recolours the tab
 * labels, a recreation that must not stack restored fragments, and a join request whose reply
 * arrives after its fragment is gone.
 */
package cn.talvetec.zhaobu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvetec.zhaobu.home.HomeFragment;
import cn.talvetec.zhaobu.mine.MineTiles;
import cn.talvetec.zhaobu.mine.PurCenterFragment;
import cn.talvetec.zhaobu.sort.CategoryFragment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher opens the main screen; its bottom tabs switch the content and the highlight. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Splash must finish itself and start MainActivity; MainActivity is then built from that very
     * intent, as the system would.
     */
    private static MainActivity launch(Intent launcher) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static int colour(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Tabs carry the tags "1", "2" and "3" rather than ids, so they are found by tag from the
     * decor view.
     */
    private static View tab(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void launcherShowsTheHomeTabAndTheTabsSwitchContentAndHighlight() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        int on = main.getResources().getColor(R.color.color_menu_on);
        int off = main.getResources().getColor(R.color.color_menu_off);
        assertTrue(main.fragments[0] instanceof HomeFragment && main.fragments[0].isVisible());
        assertEquals(on, colour(main, R.id.menu_txt1));
        assertEquals(off, colour(main, R.id.menu_txt2));

        tab(main, "2").performClick();
        // The switch may be posted to the main looper, so the check waits while idling instead of
        // asserting right after the click.
        TestSupport.waitUntil("the category tab", () -> main.fragments[1] != null && main.fragments[1].isVisible());
        assertTrue(main.fragments[1] instanceof CategoryFragment);
        assertFalse(main.fragments[0].isVisible());
        assertEquals(on, colour(main, R.id.menu_txt2));
        assertEquals(off, colour(main, R.id.menu_txt1));

        tab(main, "3").performClick();
        TestSupport.waitUntil("the mine tab", () -> main.fragments[2] != null && main.fragments[2].isVisible());
        assertTrue(main.fragments[2] instanceof PurCenterFragment);
        assertFalse(main.fragments[1].isVisible());
        // The third tab's fragment sits at fragments[2] while the label it lights is menu_txt4.
        assertEquals(on, colour(main, R.id.menu_txt4));
        assertEquals(off, colour(main, R.id.menu_txt2));

        tab(main, "1").performClick();
        TestSupport.waitUntil("the home tab again", () -> main.fragments[0].isVisible() && !main.fragments[2].isVisible());
        assertEquals(on, colour(main, R.id.menu_txt1));
    }

    @Test
    public void aRecreatedMainScreenHoldsOnlyItsHomeTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tab(controller.get(), "2").performClick();
        // Idling commits the tab switch so the recreated activity has saved fragment state to
        // restore.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One child in the content container means restored fragments were not added next to fresh
        // ones.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.content)).getChildCount());
        assertTrue(main.fragments[0].isVisible());
    }

    @Test
    public void aJoinReplyAfterTheFragmentIsRemovedIsDropped() {
        // The join flow runs with the seller1 test login in place.
        MineTiles.login("seller1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JoinFragment join = new JoinFragment();
        // commitNow creates the fragment's view at once, so the join button exists for the click.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, join).commitNow();
        // One call to /api/joinToUs is held until the fragment is removed; the empty list means
        // its late reply threw nothing on any thread.
        assertEquals(Collections.emptyList(), TestSupport.repliesAfter(1, () -> join.getView().findViewById(R.id.join).performClick(),
                () -> host.getFragmentManager().beginTransaction().remove(join).commitNow(), "/api/joinToUs"));
    }
}
