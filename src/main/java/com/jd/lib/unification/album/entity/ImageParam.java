package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the image editor is asked to edit (extra "imageParam").
 */
public class ImageParam implements Parcelable {

    public String editorImagePath;

    public ImageParam() {
    }

    protected ImageParam(Parcel in) {
        editorImagePath = in.readString();
    }

    public static final Creator<ImageParam> CREATOR = new Creator<ImageParam>() {
        @Override
        public ImageParam createFromParcel(Parcel in) {
            return new ImageParam(in);
        }

        @Override
        public ImageParam[] newArray(int size) {
            return new ImageParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(editorImagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
