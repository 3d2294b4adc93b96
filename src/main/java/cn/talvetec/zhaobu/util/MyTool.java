/*
 * Static helpers used across the app: a short toast, dp-to-pixel conversion, decoding a local
 * image file with optional scaling to the screen width, null-safe string and integer checks, the
 * screen width, and a configured share panel. The methods keep no state; only getImage(Uri, Size)
 * and isNotEmpty build on other methods here.
 */
package cn.talvetec.zhaobu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.talvetec.zhaobu.R;

/**
 * 工具类
 */
public class MyTool {

    public static void showMsg(String msg, Context ctx) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Decodes a local file Uri; null when the Uri is null or the file is missing.
     */
    public static Bitmap getImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only the Uri's path is used, read as a file on disk.
        return BitmapFactory.decodeFile(uri.getPath());
    }

    /**
     * Decodes a local file Uri; BIG is scaled down to the device width when it is wider.
     */
    public static Bitmap getImage(Uri uri, MyConst.Size size) {
        Bitmap bitmap = getImage(uri);
        if (bitmap != null && size == MyConst.Size.BIG) {
            int width = MyApplication.getContext().getResources().getDisplayMetrics().widthPixels;
            if (bitmap.getWidth() > width) {
                // Multiplying before dividing keeps the aspect ratio in integers: 2160x1440 on a
                // 1080 px wide screen gives 1440 * 1080 / 2160 = 720; Math.max keeps at least 1 px
                // for very wide images.
                int height = bitmap.getHeight() * width / bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
            }
        }
        return bitmap;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isInt(String str) {
        try {
            // parseInt throws NumberFormatException for null, empty, non-numeric or out-of-range
            // input, so all of those yield false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 分享
     */
    public static void doShare(Context ctx, String title, String text, String imageUrl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        oks.setTitle(title);
        oks.setImageUrl(imageUrl);
        oks.setText(text);
        oks.setUrl(url);
        oks.setTitleUrl(url);
        oks.setSite(ctx.getString(R.string.app_name));
        oks.show(ctx);
    }
}
