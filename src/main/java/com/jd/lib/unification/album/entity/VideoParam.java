/*
 * Parcelable bundle of recorder and editor settings passed between screens. writeToParcel and the
 * Parcel constructor move the nine fields in exactly the same order and with matching types (int,
 * byte, long, String). Adding, removing or reordering a field in one without the other shifts
 * every later read and yields wrong values.
 */
package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the video recorder and the video editor are asked to do (extra "videoParam").
 */
public class VideoParam implements Parcelable {

    /** Record bounds in seconds. */
    public int recordMaxTime;
    public int recordMinTime;
    /** Recorder mode picked by the caller: 0, 1 or 2. */
    public int recordFunctionControl;
    /** 1: start as camera, 0: start as recorder. */
    public int recordCurrentState;
    public boolean needEditor;
    public int editorFunctionControl;
    /** Cut bounds in milliseconds. */
    public long cutMaxTime;
    public long cutMinTime;
    public String editorVideoPath;

    public VideoParam() {
    }

    /**
     * Reads in the write order of writeToParcel; needEditor comes back true for any nonzero byte.
     */
    protected VideoParam(Parcel in) {
        recordMaxTime = in.readInt();
        recordMinTime = in.readInt();
        recordFunctionControl = in.readInt();
        recordCurrentState = in.readInt();
        needEditor = in.readByte() != 0;
        editorFunctionControl = in.readInt();
        cutMaxTime = in.readLong();
        cutMinTime = in.readLong();
        editorVideoPath = in.readString();
    }

    /**
     * Parcelable requires a public static field with this exact name; the framework uses it to
     * rebuild instances and arrays.
     */
    public static final Creator<VideoParam> CREATOR = new Creator<VideoParam>() {
        @Override
        public VideoParam createFromParcel(Parcel in) {
            return new VideoParam(in);
        }

        @Override
        public VideoParam[] newArray(int size) {
            return new VideoParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordMaxTime);
        dest.writeInt(recordMinTime);
        dest.writeInt(recordFunctionControl);
        dest.writeInt(recordCurrentState);
        dest.writeByte((byte) (needEditor ? 1 : 0));
        dest.writeInt(editorFunctionControl);
        dest.writeLong(cutMaxTime);
        dest.writeLong(cutMinTime);
        // A null path survives the round trip, since Parcel writes and reads null strings.
        dest.writeString(editorVideoPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
