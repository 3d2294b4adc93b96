// Stand-in for PictureSelector 2.x com.luck.picture.lib.PictureSelector: opens the system gallery or
// camera, and turns the returned Intent into LocalMedia files (original copy, centre crop to the asked
// aspect ratio, compressed JPEG) in the app's cache dir.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * openGallery and openCamera hand out a PictureSelectionModel, whose forResult fills the static
 * lastOptions. obtainMultipleResult then copies the picked stream or camera thumbnail to a
 * timestamped cache file and, per those options, adds a centre-cropped copy and a compressed copy
 * with its long side capped at 1280. It returns at most one LocalMedia, or an empty list when the
 * data, the options or a decodable image is missing.
 */
public final class PictureSelector {

    private static final int MAX_COMPRESS_SIDE = 1280;

    /** Options of the last forResult call, read back when the result arrives. */
    static PictureSelectionModel lastOptions;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * mimeType is ignored here and the picker always asks for images, unlike PictureSelector,
     * which offers the media type it is given.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel options = lastOptions;
        if (data == null || options == null) {
            return result;
        }
        Context context = options.appContext;
        File dir = context.getCacheDir();
        String name = "picture_" + System.currentTimeMillis();
        File original = new File(dir, name);
        try {
            Uri uri = data.getData();
            if (uri != null) {
                // Picked from the gallery: copy the file as it is.
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(original)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                // Taken with the camera: the result carries a thumbnail Bitmap.
                Bitmap thumbnail = data.getParcelableExtra("data");
                if (thumbnail == null) {
                    return result;
                }
                saveJpeg(thumbnail, original, 100);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(original.getPath());
            if (bitmap == null) {
                return result;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(original.getPath());
            if (options.enableCrop) {
                bitmap = cropCenter(bitmap, options.aspectRatioX, options.aspectRatioY);
                File cut = new File(dir, name + "_cut.jpg");
                saveJpeg(bitmap, cut, 100);
                media.setCutPath(cut.getPath());
                media.setCut(true);
            }
            if (options.compress) {
                int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (longSide > MAX_COMPRESS_SIDE) {
                    float scale = (float) MAX_COMPRESS_SIDE / longSide;
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
                File compressed = new File(dir, name + "_compress.jpg");
                saveJpeg(bitmap, compressed, 80);
                media.setCompressPath(compressed.getPath());
                media.setCompressed(true);
            }
            result.add(media);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Cuts the largest centred region of width:height = x:y. */
    private static Bitmap cropCenter(Bitmap src, int x, int y) {
        if (x <= 0 || y <= 0) {
            return src;
        }
        int width = src.getWidth();
        int height = width * y / x;
        if (height > src.getHeight()) {
            height = src.getHeight();
            width = height * x / y;
        }
        if (width <= 0 || height <= 0) {
            return src;
        }
        return Bitmap.createBitmap(src, (src.getWidth() - width) / 2, (src.getHeight() - height) / 2, width, height);
    }

    private static void saveJpeg(Bitmap bitmap, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
