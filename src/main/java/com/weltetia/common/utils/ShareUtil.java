/*
 * Shared by the QQ, Weibo and WeChat utilities and the share panel. init keeps a weak reference to
 * the share screen, which isInstalled and the panel labels need. Without it, every app reads as
 * missing and labels fall back to channel names. packChannels turns requested names into panel
 * cells, getShareUrl adds the channel to the link, splitTransaction undoes the WeChat transaction
 * format, and createQRCode draws text as a bitmap.
 */
package com.weltetia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jd.pingou.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Share helpers: the channel cells of the share panels, the transaction format
 * "<encoded url>##<channel>", share URLs tagged with their channel, and the QR code image.
 */
public class ShareUtil {

    public interface CallbackListener {
        void onComplete(String channel);

        void onCancel();

        void onError(String msg);
    }

    public interface ClickCallbackListener {
        void onClick(String channel);
    }

    /** Channels the panel knows, in panel order, with their icon and label. */
    private static final String[] CHANNELS = {"Wxfriends", "Wxmoments", "QQfriends", "QQzone", "Sinaweibo", "CopyURL", "QRCode"};
    /**
     * ICONS and LABELS run parallel to CHANNELS: index i in each belongs to the same channel, so a
     * new channel needs an entry in all three at the same position.
     */
    private static final int[] ICONS = {R.drawable.share_channel_wxfriends, R.drawable.share_channel_wxmoments,
            R.drawable.share_channel_qqfriends, R.drawable.share_channel_qqzone, R.drawable.share_channel_sinaweibo,
            R.drawable.share_channel_copyurl, R.drawable.share_channel_qrcode};
    private static final int[] LABELS = {R.string.share_channel_wxfriends, R.string.share_channel_wxmoments,
            R.string.share_channel_qqfriends, R.string.share_channel_qqzone, R.string.share_channel_sinaweibo,
            R.string.share_channel_copyurl, R.string.share_channel_qrcode};
    /** The lottery panel offers only these. */
    private static final List<String> LOTTERY_CHANNELS = Arrays.asList("Wxfriends", "Wxmoments", "QQfriends", "QQzone");

    /**
     * Weak, so a finished share screen can be collected; it starts empty, so get returns null
     * before init.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    /** The share screen that the channel utilities start other apps from. */
    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    static Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Uses the share screen as Context, so it returns false before init, or after that screen is
     * collected, whatever is installed.
     */
    static boolean isInstalled(String packageName) {
        Context context = activityRef.get();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The requested channels this panel can show, each as {"channel", "image" (drawable id),
     * "text"}, duplicates and unknown names left out. QRCode needs qrAvailable; the lottery panel
     * keeps only the WeChat and QQ channels.
     */
    public static List<Map<String, Object>> packChannels(List<String> requested, boolean qrAvailable, boolean lottery) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (requested == null) {
            return result;
        }
        List<String> added = new ArrayList<>();
        for (String name : requested) {
            // The lookup is case-sensitive, so "qqzone" counts as unknown.
            int index = Arrays.asList(CHANNELS).indexOf(name);
            // Example: requested [QQzone, Foo, QQzone, QRCode, Sinaweibo] with qrAvailable false
            // and lottery true gives one cell, QQzone. Foo is unknown, the second QQzone is a
            // duplicate, QRCode is unavailable, and Sinaweibo is not a lottery channel.
            if (index < 0 || added.contains(name) || ("QRCode".equals(name) && !qrAvailable)
                    || (lottery && !LOTTERY_CHANNELS.contains(name))) {
                continue;
            }
            // The result follows the order of the request, not the order of CHANNELS.
            added.add(name);
            Map<String, Object> cell = new HashMap<>();
            cell.put("channel", name);
            cell.put("image", ICONS[index]);
            Context context = activityRef.get();
            cell.put("text", context != null ? context.getString(LABELS[index]) : name);
            result.add(cell);
        }
        return result;
    }

    /** Always two parts: the encoded URL and the channel ("" where missing). */
    public static String[] splitTransaction(String transaction) {
        // The limit of 2 keeps any later "##" inside the channel: "abc##Wxfriends##x" gives
        // ["abc", "Wxfriends##x"], "abc" gives ["abc", ""], and null gives ["", ""].
        String[] parts = TextUtils.isEmpty(transaction) ? new String[0] : transaction.split("##", 2);
        return new String[]{parts.length > 0 ? parts[0] : "", parts.length > 1 ? parts[1] : ""};
    }

    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Uses form encoding, so spaces become '+' and the result fits query values.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String urlDecode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The URL with "shareChannel=<channel>" added to its query (before any fragment). */
    public static String getShareUrl(String url, String channel) {
        // A null URL comes back as null; an empty channel leaves the URL untouched.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(channel)) {
            return url;
        }
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        return base + (base.contains("?") ? "&" : "?") + "shareChannel=" + urlEncode(channel) + fragment;
    }

    /** A 400 px black-on-white QR code of the text; null for empty text or when encoding fails. */
    public static Bitmap createQRCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Sets a quiet zone of one module instead of the library's wider default border.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // Content too long for a QR code makes encode throw WriterException, which yields
            // null.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major: (x, y) sits at y * width + x, opaque black for set
                    // modules and opaque white otherwise.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
