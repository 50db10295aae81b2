/*
 * Builds WeChat messages, either a web page or an image, and sends them through an API object made
 * from the share screen's application context. Both forms end in send, which sets the transaction
 * and the scene: session for friends, timeline for moments. Nothing is sent before ShareUtil.init
 * or after the share screen is gone.
 */
package com.weltetia.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weltetia.common.entity.ShareInfo;

/**
 * Shares to WeChat friends (session) or moments (timeline) through the WeChat SDK. The
 * transaction is the share's transaction plus "##" and the channel, so WXEntryActivity can report
 * the result against it.
 */
public class WeixinUtil {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Creates and registers a new API object on every call; returns null when ShareUtil holds no
     * activity.
     */
    private static IWXAPI api() {
        Activity activity = ShareUtil.getActivity();
        if (activity == null) {
            return null;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID, false);
        api.registerApp(APP_ID);
        return api;
    }

    /** WeChat is installed. */
    public static boolean check() {
        IWXAPI api = api();
        return api != null && api.isWXAppInstalled();
    }

    /** A web page share of the share URL, with the thumbnail. */
    public static void doWXShare(ShareInfo shareInfo, boolean friend, byte[] thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = ShareUtil.getShareUrl(shareInfo.getUrl(), friend ? "Wxfriends" : "Wxmoments");
        WXMediaMessage message = new WXMediaMessage(page);
        // Friends get the title plus the WeChat friend text; moments use the moments text for both
        // fields.
        message.title = friend ? shareInfo.getTitle() : shareInfo.getWxMomentsContent();
        message.description = friend ? shareInfo.getWxcontent() : shareInfo.getWxMomentsContent();
        message.thumbData = thumb;
        send(shareInfo, friend, message);
    }

    /** An image share of the bitmap, with the thumbnail. */
    public static void doWXShare(ShareInfo shareInfo, boolean friend, byte[] thumb, Bitmap image) {
        // An image share carries no link, so no channel tag is added; only the transaction names
        // the channel.
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(image));
        message.thumbData = thumb;
        send(shareInfo, friend, message);
    }

    private static void send(ShareInfo shareInfo, boolean friend, WXMediaMessage message) {
        IWXAPI api = api();
        if (api == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Example: transaction "t1" for friends becomes "t1##Wxfriends", which
        // ShareUtil.splitTransaction turns back into ["t1", "Wxfriends"].
        req.transaction = shareInfo.getTransaction() + "##" + (friend ? "Wxfriends" : "Wxmoments");
        req.message = message;
        req.scene = friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
