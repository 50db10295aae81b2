/*
 * Sends the share as plain text to the Weibo app through ACTION_SEND, and keeps one
 * ShareResultHandler for the share screen to use. check depends on ShareUtil.init.
 */
package com.weltetia.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.jd.push.ShareResultHandler;
import com.weltetia.common.entity.ShareInfo;

/**
 * Shares to Weibo by handing the text and share URL to the Weibo app; results that come back to
 * the share screen are read by the handler of getWBShareApi.
 */
public class WeiboUtil {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static final ShareResultHandler HANDLER = new ShareResultHandler();

    public static ShareResultHandler getWBShareApi() {
        return HANDLER;
    }

    /** Weibo is installed. */
    public static boolean check() {
        return ShareUtil.isInstalled(WEIBO_PACKAGE);
    }

    public static void doWBShare(Activity activity, ShareInfo shareInfo, byte[] thumb) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        // The text is the summary, a space, then the share URL tagged Sinaweibo.
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getSummary() + " " + ShareUtil.getShareUrl(shareInfo.getUrl(), "Sinaweibo"));
        // Started without asking for a result; because of setPackage, this throws
        // ActivityNotFoundException when Weibo is missing.
        activity.startActivity(intent);
    }
}
