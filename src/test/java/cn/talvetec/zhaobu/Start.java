/*
 * Robolectric program that renders the app's first real screen: it builds each activity of the
 * launch chain in turn, keeps the one left open, runs the main looper for a fixed time and draws
 * that activity's window into a PNG.
 */
package cn.talvetec.zhaobu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README: mvn test -Dtest=Start): launches the manifest's launcher activity as Android would,
 * follows the activities it opens, lets the screen settle, saves a picture of it to target/start.png and prints
 * which activity shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // Each built activity's next started intent feeds the next pass; the chain ends when an
        // activity starts nothing.
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // A finishing activity, such as one that forwards and closes, is kept only while
            // nothing else is; any later activity still open replaces it.
            if (!activity.isFinishing() || shown == null) {
                shown = activity;
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        Activity screen = shown;
        long settle = System.currentTimeMillis() + 3000;
        // The condition stays false for 3 seconds, during which waitUntil keeps idling the main
        // looper so delayed work runs before drawing.
        TestSupport.waitUntil("the screen to settle", () -> System.currentTimeMillis() > settle);
        View decor = screen.getWindow().getDecorView();
        // Under the w360dp-h640dp-xhdpi qualifiers (density 2) the decor normally fills the 720 x
        // 1280 px screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + screen.getClass().getName() + " (picture: target/start.png)");
    }
}
