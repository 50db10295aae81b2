// Stand-in for the maker's share entity (com.weltetia.common.entity.ShareInfo): what a share
// carries, as a Parcelable so it can travel in an intent.
package com.weltetia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShareInfo implements Parcelable {

    private String url;
    private String title;
    private String summary;
    private String wxcontent;
    private String wxMomentsContent;
    private String transaction;
    private String cpsUrl;
    private String mpId;
    private String iconUrl;
    private String mpIconUrl;
    private String eventFrom;
    private List<String> channels;
    private ShareImageInfo shareImageInfo;

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        url = in.readString();
        title = in.readString();
        summary = in.readString();
        wxcontent = in.readString();
        wxMomentsContent = in.readString();
        transaction = in.readString();
        cpsUrl = in.readString();
        mpId = in.readString();
        iconUrl = in.readString();
        mpIconUrl = in.readString();
        eventFrom = in.readString();
        channels = in.createStringArrayList();
        shareImageInfo = in.readParcelable(ShareImageInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(wxcontent);
        dest.writeString(wxMomentsContent);
        dest.writeString(transaction);
        dest.writeString(cpsUrl);
        dest.writeString(mpId);
        dest.writeString(iconUrl);
        dest.writeString(mpIconUrl);
        dest.writeString(eventFrom);
        dest.writeStringList(channels);
        dest.writeParcelable(shareImageInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getWxcontent() {
        return wxcontent;
    }

    public void setWxcontent(String wxcontent) {
        this.wxcontent = wxcontent;
    }

    public String getWxMomentsContent() {
        return wxMomentsContent;
    }

    public void setWxMomentsContent(String wxMomentsContent) {
        this.wxMomentsContent = wxMomentsContent;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getCpsUrl() {
        return cpsUrl;
    }

    public String getMpId() {
        return mpId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMpIconUrl() {
        return mpIconUrl;
    }

    public String getEventFrom() {
        return eventFrom;
    }

    public List<String> getChannelsList() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels == null ? null : new ArrayList<>(channels);
    }

    public ShareImageInfo getShareImageInfo() {
        return shareImageInfo;
    }

    public void setShareImageInfo(ShareImageInfo shareImageInfo) {
        this.shareImageInfo = shareImageInfo;
    }

    /** The poster parts: product and logo images (URL or file), a finished image, and its texts. */
    public static class ShareImageInfo implements Parcelable {
        public String productUrl;
        public String productPath;
        public String logoUrl;
        public String directUrl;
        public String directPath;
        public String slogan;
        public String productTitle;
        public String productDesc;

        public ShareImageInfo() {
        }

        protected ShareImageInfo(Parcel in) {
            productUrl = in.readString();
            productPath = in.readString();
            logoUrl = in.readString();
            directUrl = in.readString();
            directPath = in.readString();
            slogan = in.readString();
            productTitle = in.readString();
            productDesc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(productUrl);
            dest.writeString(productPath);
            dest.writeString(logoUrl);
            dest.writeString(directUrl);
            dest.writeString(directPath);
            dest.writeString(slogan);
            dest.writeString(productTitle);
            dest.writeString(productDesc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ShareImageInfo> CREATOR = new Creator<ShareImageInfo>() {
            @Override
            public ShareImageInfo createFromParcel(Parcel in) {
                return new ShareImageInfo(in);
            }

            @Override
            public ShareImageInfo[] newArray(int size) {
                return new ShareImageInfo[size];
            }
        };
    }
}
