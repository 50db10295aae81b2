package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jd.lib.unification.album.utils.PictureMimeType;

/**
 * One picture or video on the device. Two items are equal when their paths are equal.
 */
public class LocalMedia implements Parcelable {

    private String path;
    private long duration;      // milliseconds, 0 for pictures
    private boolean picked;
    private String pictureType; // mime type, e.g. "image/jpeg" or "video/mp4"
    private long dateAdded;     // seconds since the epoch

    public LocalMedia(String path, long duration, boolean picked, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.picked = picked;
        this.pictureType = pictureType;
    }

    /**
     * The type is taken from the file name.
     */
    public LocalMedia(String path, boolean picked) {
        this(path, 0, picked, PictureMimeType.fromPath(path));
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        duration = in.readLong();
        picked = in.readByte() != 0;
        pictureType = in.readString();
        dateAdded = in.readLong();
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeByte((byte) (picked ? 1 : 0));
        dest.writeString(pictureType);
        dest.writeLong(dateAdded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    public String getPictureType() {
        return pictureType;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalMedia)) {
            return false;
        }
        String other = ((LocalMedia) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
