// Stand-in for PictureSelector 2.x com.luck.picture.lib.entity.LocalMedia: one picked picture with
// its original, cropped and compressed file paths.
package com.luck.picture.lib.entity;

/**
 * Holds one picked picture's paths and its cut and compressed flags, which obtainMultipleResult
 * fills.
 */
public class LocalMedia {

    private String path;
    private String cutPath;
    private String compressPath;
    private boolean isCut;
    private boolean compressed;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
