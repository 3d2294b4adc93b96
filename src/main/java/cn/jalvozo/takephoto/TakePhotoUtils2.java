/*
 * Launches the PictureSelector picker for one image, with cropping at a chosen aspect ratio and
 * compression, then turns the picker's result Intent back into a Bitmap. A caller starts a pick
 * from an Activity with one of the takePhoto methods, then passes the request code and Intent from
 * that Activity's onActivityResult to an onActivityResult overload here, using the same request
 * code. Overloads without a request code use REQUEST_CODE_TAKEPHOTO, and overloads without ratios
 * crop to a square 1:1. No state is kept between calls.
 */
package cn.jalvozo.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 照相工具类
 */

public class TakePhotoUtils2 {
    /**
     * 调用相机
     */
    public final static int REQUEST_CODE_TAKEPHOTO = 2001;


    /**
     * 调用相机或相册
     *
     * @param activity
     * @param widthRatio  宽度比例
     * @param heightRatio 高度比例
     */
    public static void takePhoto(Activity activity, int requestCode,int widthRatio, int heightRatio) {
        // Unlike takePhotoFromGallery, this does not call isCamera(false), so the library's
        // default decides whether a camera entry appears in the grid.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(widthRatio, heightRatio)
                .rotateEnabled(false)
                .isDragFrame(true)
                .forResult(requestCode);
    }
    public static void takePhoto(Activity activity, int requestCode) {
        takePhoto(activity, requestCode, 1, 1);
    }

    public static void takePhoto(Activity activity, int widthRatio, int heightRatio) {
        takePhoto(activity, REQUEST_CODE_TAKEPHOTO, widthRatio, heightRatio);
    }
    public static void takePhoto(Activity activity) {
        takePhoto(activity, REQUEST_CODE_TAKEPHOTO, 1, 1);
    }


    /**
     * 调用相机
     */
    public static void takePhotoFromCamera(Activity activity,int requestCode, int widthRatio, int heightRatio) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(widthRatio, heightRatio)
                .rotateEnabled(false)
                .isDragFrame(true)
                .forResult(requestCode);
    }
    /**
     * 从相册
     */
    public static void takePhotoFromGallery(Activity activity,int requestCode, int widthRatio, int heightRatio) {
        // isCamera(false) keeps this picker to existing gallery images only.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(false)
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(widthRatio, heightRatio)
                .rotateEnabled(false)
                .isDragFrame(true)
                .forResult(requestCode);
    }
    public static void takePhotoFromGallery(Activity activity) {
        takePhotoFromGallery(activity, REQUEST_CODE_TAKEPHOTO, 1, 1);
    }
    public static void takePhotoFromCamera(Activity activity) {
        takePhotoFromCamera(activity, REQUEST_CODE_TAKEPHOTO, 1, 1);
    }


    /**
     * 返回一张图片
     * @param requestCode
     * @param data
     * @return 返回null时无图片
     */
    public static Bitmap onActivityResult(int requestCode, Intent data, int mRequestCode) {
        Bitmap bitmap = null;
        // A request code that does not match, or a null Intent, falls through and returns null.
        if (requestCode == mRequestCode && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Single selection mode means only the first entry matters, and an empty list also
            // yields null.
            if (selectList != null && !selectList.isEmpty()) {
                // 图片选择结果回调
                LocalMedia img = selectList.get(0);
                // The path is chosen by priority: compressed, then cropped, then original, so a
                // cropped and compressed image is read from its compressed copy.
                String imgPath = (img.isCompressed()) ? img.getCompressPath() : ((img.isCut()) ? img.getCutPath() : img.getPath());
                // decodeFile returns null when the file cannot be decoded, so null also covers an
                // unreadable file; the image is decoded at full size.
                bitmap = BitmapFactory.decodeFile(imgPath);
            }
        }
        return bitmap;
    }
    public static Bitmap onActivityResult(int requestCode, Intent data) {
       return onActivityResult(requestCode, data, REQUEST_CODE_TAKEPHOTO);
    }
    public static Bitmap onActivityResult(Intent data) {
        // Both codes are the default constant, so only the Intent decides the result.
        return onActivityResult(REQUEST_CODE_TAKEPHOTO, data, REQUEST_CODE_TAKEPHOTO);
    }
}
