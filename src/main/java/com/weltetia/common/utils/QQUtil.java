/*
 * Builds ACTION_SEND intents aimed at the QQ package and starts them for a result from the
 * caller's activity. Each share carries the title, summary and image URL, plus a target URL that
 * ShareUtil.getShareUrl tags with the channel. check depends on ShareUtil.init having set an
 * activity.
 */
package com.weltetia.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weltetia.common.entity.ShareInfo;

/**
 * Shares to QQ friends or QZone by starting QQ's share screen for a result (requests 10103 and
 * 10104); the share screen hands that result to Tencent.onActivityResultData with its listener.
 */
public class QQUtil {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * Created lazily once and then shared; the synchronized getter keeps two threads from creating
     * two instances.
     */
    private static Tencent tencent;

    public static synchronized Tencent getTencentInstance() {
        if (tencent == null) {
            tencent = new Tencent();
        }
        return tencent;
    }

    /** QQ is installed. */
    public static boolean check() {
        return ShareUtil.isInstalled(QQ_PACKAGE);
    }

    public static void shareToQQ(Activity activity, ShareInfo shareInfo, IUiListener listener) {
        // "QQfriends" ends up in the target URL's shareChannel parameter.
        Intent intent = shareIntent(shareInfo, "QQfriends");
        activity.startActivityForResult(intent, Tencent.REQUEST_QQ_SHARE);
    }

    /** Shares the image file at imagePath. */
    public static void shareToQQ(Activity activity, ShareInfo shareInfo, String imagePath, IUiListener listener) {
        Intent intent = shareIntent(shareInfo, "QQfriends");
        // The local image path travels as an extra next to the shared text.
        intent.putExtra("imageLocalUrl", imagePath);
        activity.startActivityForResult(intent, Tencent.REQUEST_QQ_SHARE);
    }

    public static void shareToQZone(Activity activity, ShareInfo shareInfo, IUiListener listener) {
        activity.startActivityForResult(shareIntent(shareInfo, "QQzone"), Tencent.REQUEST_QZONE_SHARE);
    }

    private static Intent shareIntent(ShareInfo shareInfo, String channel) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to QQ, so starting it throws ActivityNotFoundException when
        // QQ is missing; call check first.
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getSummary());
        intent.putExtra("targetUrl", ShareUtil.getShareUrl(shareInfo.getUrl(), channel));
        intent.putExtra("imageUrl", shareInfo.getIconUrl());
        return intent;
    }
}
