// Stand-in for the maker's image loader SDK: display options read by com.weltetia.common.utils.JDImageUtils.
package com.weltetia.app.util.image;

import android.graphics.BitmapFactory;

public class JDDisplayImageOptions {

    boolean considerExif;
    boolean useThumbnail;
    boolean cacheInMemory;
    boolean cacheOnDisk;
    BitmapFactory.Options decodingOptions;

    public static JDDisplayImageOptions createSimple() {
        return new JDDisplayImageOptions();
    }

    public JDDisplayImageOptions considerExifParams(boolean considerExif) {
        this.considerExif = considerExif;
        return this;
    }

    public JDDisplayImageOptions isUseThumbnail(boolean useThumbnail) {
        this.useThumbnail = useThumbnail;
        return this;
    }

    public JDDisplayImageOptions cacheInMemory(boolean cacheInMemory) {
        this.cacheInMemory = cacheInMemory;
        return this;
    }

    public JDDisplayImageOptions cacheOnDisk(boolean cacheOnDisk) {
        this.cacheOnDisk = cacheOnDisk;
        return this;
    }

    public JDDisplayImageOptions decodingOptions(BitmapFactory.Options decodingOptions) {
        this.decodingOptions = decodingOptions;
        return this;
    }

    public boolean isConsiderExif() {
        return considerExif;
    }

    public boolean isUseThumbnail() {
        return useThumbnail;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }
}
