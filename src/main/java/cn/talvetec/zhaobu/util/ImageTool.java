package cn.talvetec.zhaobu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloads (blocking: call them off the main thread) and Base64 encoding.
 */
public class ImageTool {

    /**
     * Ten seconds each for connecting and for reading.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Downloads and decodes an image; null on any error.
     */
    public static Bitmap DownloadImage(String url) {
        byte[] data = download(url);
        if (data == null) {
            return null;
        }
        // Bytes that are not a decodable image also give null.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * JPEG of the bitmap as plain Base64 (no line breaks); null without a bitmap (a picked file that could not be read),
     * which the callers report as a failed image.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG. JPEG has no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Downloads the image into the cache dir under dir/name (an existing file is reused).
     *
     * @return Uri of the local file, null when the download failed
     */
    public static Uri getImage(String url, String dir, String name) {
        File file = new File(new File(MyApplication.getContext().getCacheDir(), dir), name);
        // An empty file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            return Uri.fromFile(file);
        }
        return save(url, file);
    }

    /**
     * Downloads the image into absoluteDir/fileName (overwrites).
     *
     * @return Uri of the local file, null when the download failed
     */
    public static Uri downImage2Local(String url, String absoluteDir, String fileName) {
        return save(url, new File(absoluteDir, fileName));
    }

    private static Uri save(String url, File file) {
        byte[] data = download(url);
        if (data == null) {
            return null;
        }
        try {
            // Missing parent folders are created before writing.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            // A partly written file is removed so that getImage does not reuse it later.
            file.delete();
            return null;
        }
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
