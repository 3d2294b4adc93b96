// Stand-in for PictureSelector 2.x com.luck.picture.lib.PictureSelectionModel: collects the chained
// options, and forResult() starts the system gallery (ACTION_PICK) or camera (ACTION_IMAGE_CAPTURE).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Chained setters record options on this model. forResult drops the activity reference, publishes
 * the model as PictureSelector.lastOptions and launches the system picker or camera, so
 * obtainMultipleResult can apply these options to the result.
 */
public class PictureSelectionModel {

    private Activity activity;
    final Context appContext;
    final boolean camera;
    int selectionMode;
    boolean enableCrop;
    boolean compress;
    int aspectRatioX;
    int aspectRatioY;
    boolean rotateEnabled;
    boolean dragFrame;
    boolean isCamera = true;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.camera = camera;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean isDragFrame) {
        this.dragFrame = isDragFrame;
        return this;
    }

    /** Whether the gallery offers a camera entry; the system picker used here has none. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public void forResult(int requestCode) {
        Activity starter = activity;
        // The options are kept for obtainMultipleResult; the activity is not.
        activity = null;
        PictureSelector.lastOptions = this;
        Intent intent;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        starter.startActivityForResult(intent, requestCode);
    }
}
