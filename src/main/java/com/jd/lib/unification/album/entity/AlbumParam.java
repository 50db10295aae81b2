package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the caller asks of the album (extra "albumParam").
 */
public class AlbumParam implements Parcelable {

    public String source;
    /** 0: no header tile; 1 or 3: record-video tile; other: take-photo tile. */
    public int cameraOrVideoAction;
    /** 0: pictures and videos; 1: pictures; 2: videos. */
    public int loadCameraOrVideo;
    /** Video length bounds in seconds. */
    public String videoMinTime;
    public String videoMaxTime;
    public int videoEditorAction;
    public ArrayList<LocalMedia> selectedMedia;
    public boolean needEditorPic;
    public boolean showAnimatePic;
    public int canSelectMediaCount;

    public AlbumParam() {
    }

    protected AlbumParam(Parcel in) {
        source = in.readString();
        cameraOrVideoAction = in.readInt();
        loadCameraOrVideo = in.readInt();
        videoMinTime = in.readString();
        videoMaxTime = in.readString();
        videoEditorAction = in.readInt();
        selectedMedia = in.createTypedArrayList(LocalMedia.CREATOR);
        needEditorPic = in.readByte() != 0;
        showAnimatePic = in.readByte() != 0;
        canSelectMediaCount = in.readInt();
    }

    public static final Creator<AlbumParam> CREATOR = new Creator<AlbumParam>() {
        @Override
        public AlbumParam createFromParcel(Parcel in) {
            return new AlbumParam(in);
        }

        @Override
        public AlbumParam[] newArray(int size) {
            return new AlbumParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeInt(cameraOrVideoAction);
        dest.writeInt(loadCameraOrVideo);
        dest.writeString(videoMinTime);
        dest.writeString(videoMaxTime);
        dest.writeInt(videoEditorAction);
        dest.writeTypedList(selectedMedia);
        dest.writeByte((byte) (needEditorPic ? 1 : 0));
        dest.writeByte((byte) (showAnimatePic ? 1 : 0));
        dest.writeInt(canSelectMediaCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
