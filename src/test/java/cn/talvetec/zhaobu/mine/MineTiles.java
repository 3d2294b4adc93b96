package cn.talvetec.zhaobu.mine;

import static cn.talvetec.zhaobu.TestSupport.offline;
import static cn.talvetec.zhaobu.TestSupport.started;
import static cn.talvetec.zhaobu.TestSupport.waitUntil;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The mine tab as a user reaches it: a seed account logged in, MainActivity's tab "3", then a tile. */
public final class MineTiles {
    /**
     * Static helpers only.
     */
    private MineTiles() {
    }

    /** What LoginActivity stores for a seed user (stubs/server/data/seed.json). */
    public static void login(String username) {
        // Columns: username, userId, comId, comName, contact, mobile, phone. An unknown username
        // stores nothing.
        Object[][] seed = {
                {"factory1", 101, 201, "吴江春亚纺织造厂", "王建国", "13800000101", "0512-63000101"},
                {"seller1", 102, 202, "盛泽锦程面料行", "李秀英", "13800000102", "0512-63000102"},
                {"buyer1", 103, 203, "上海华衣服饰有限公司", "张伟", "13800000103", "021-55000103"},
                {"dyer1", 104, 204, "盛泽永鑫印染厂", "陈立", "13800000104", "0512-63000104"},
                {"yarn1", 105, 205, "恒力化纤经销部", "赵敏", "13800000105", "0512-63000105"}};
        for (Object[] u : seed) {
            if (u[0].equals(username)) {
                Account_M a = new Account_M();
                a.setUsername(username);
                a.setPassword("123456");
                a.setUserId((Integer) u[1]);
                a.setComId((Integer) u[2]);
                a.setComName((String) u[3]);
                a.setContact((String) u[4]);
                a.setMobile((String) u[5]);
                a.setPhone((String) u[6]);
                a.setEmail(username + "@example.com");
                // e.g. "dyer1" gets "tok-dyer1"; every seed password is "123456".
                a.setToken("tok-" + username);
                MyTool.doLogin(a);
            }
        }
    }

    /** MainActivity with the mine tab chosen. */
    public static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getWindow().getDecorView().findViewWithTag("3").performClick();
        // The tab is ready only once its managePur tile is shown.
        waitUntil("the mine tab", () -> main.findViewById(R.id.managePur) != null
                && main.findViewById(R.id.managePur).isShown());
        return main;
    }

    /** Taps a tile of the mine tab; returns the intent it started. */
    public static Intent tap(Activity main, int tile) {
        main.findViewById(tile).performClick();
        Intent intent = started(main);
        // A tile that starts nothing fails here rather than in the caller.
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** A finger drags the list up until its end shows, then lets go slowly (no fling). */
    public static void dragToEnd(ListView list) {
        // Starts 5 px above the bottom and moves 40 times, 200 px every 100 ms, which is 8000 px
        // in 4 s.
        float x = list.getWidth() / 2f;
        float bottom = list.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * 200, 0));
        }
        // Lifts a second after the last move at the same point, so the release speed is zero and
        // the list does not fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, bottom - 8000, 0));
    }

    /** A direct call to the server as the app makes it (for setting up rows a test works on). */
    public static String post(String url, Map<String, Object> params) {
        return JSONTool.postJsonFeed(params, url);
    }

    /** Text of the latest toast, plain or with the app's own toast view (common_toast). */
    public static String toast() {
        // Idles first so a toast posted to the main looper has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        // A toast with the app's custom view has no plain text, so it is read from TextViewInfo.
        return text != null ? text : ((TextView) t.getView().findViewById(R.id.TextViewInfo)).getText().toString();
    }

    /** A small JPEG in the app's cache dir, as a picked gallery file. */
    public static File photo(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file name comes from the colour, so the same colour overwrites the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + color + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Posts a purchase request as the user (what BuyAddActivity sends); images are Base64 JPEGs. */
    public static void addRequest(String username, String title, String... images) {
        Map<String, Object> p = new HashMap<>();
        p.put("un", username);
        p.put("pa", "123456");
        p.put("title", title);
        p.put("quantity", "3000米");
        p.put("detail", "");
        p.put("contact", "联系人");
        p.put("phone", "13900009999");
        // Always sends image0 to image2, with empty strings for the missing ones; images past the
        // third are dropped.
        for (int i = 0; i < 3; i++) {
            p.put("image" + i, i < images.length ? images[i] : "");
        }
        // A reply containing "999" is treated as accepted.
        assertTrue(post("http://app.fabric-market.example/user/addPur", p).contains("999"));
    }

    public static String base64(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return ImageTool.bitmapToBase64(bitmap);
    }

    /**
     * Searches only rows laid out now; a row scrolled off screen gives null.
     */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (cn.talvetec.zhaobu.TestSupport.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** With a first page shown, a next page that fails keeps the footer's retry when the list is dragged to its end again; the retry loads it. */
    public static void failedNextPageKeepsItsRetry(Activity screen, ListView list) {
        View retry = screen.findViewById(R.id.moredata_refresh);
        // A first page has more than 20 rows, so a second page is needed.
        waitUntil("the first page", () -> list.getCount() > 20);
        offline(() -> {
            dragToEnd(list);
            // Offline, the failed next page shows the footer's retry instead of the end toast.
            waitUntil("the failed page", retry::isShown);
        });
        // Dragging to the end again, now online, must leave the retry in place and must not report
        // the list's end.
        dragToEnd(list);
        assertTrue("the retry stays", retry.isShown());
        assertNotEquals("已经没有数据了", toast());
        retry.performClick();
        // The retry alone loads the second page.
        waitUntil("the second page", () -> list.getAdapter().getCount() > 21);
    }

    /** Whether the image shows nothing yet or the rows' placeholder picture (noimg). */
    public static boolean placeholder(ImageView image) {
        Drawable d = image.getDrawable();
        // Null means the image has not loaded yet.
        return d == null || shadowOf(d).getCreatedFromResId() == R.drawable.noimg;
    }
}
