package cn.jalvozo.androidkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Android helpers that need no Context: they use the application (set up by Utils.init in MyApplication).
 */
public class AndroidUtils {

    /**
     * Shows a short toast; may be called from any thread.
     */
    public static void showMsg(String msg) {
        final Context context = Utils.getApp();
        // Posting to the main looper lets this run from any thread. The application context means
        // no Activity is held.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static int dp2px(float dp) {
        float density = Utils.getApp().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Required because the application context, not an Activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }
}
