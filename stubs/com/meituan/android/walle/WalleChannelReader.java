// Stands in for walle's com.meituan.android.walle.WalleChannelReader (not served): it reads the
// channel properties that a packer writes as a "walle_channel.json" entry beside the apk's classes
// ({"channel": ..., "extraInfo": {key: value}}); an apk without them has no channel.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WalleChannelReader {

    private static final String ENTRY = "walle_channel.json";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        JSONObject info = read(context);
        String channel = info == null ? null : info.optString("channel", null);
        return channel == null ? defaultChannel : channel;
    }

    public static String get(Context context, String key) {
        JSONObject info = read(context);
        JSONObject extra = info == null ? null : info.optJSONObject("extraInfo");
        return extra == null ? null : extra.optString(key, null);
    }

    /**
     * Walle itself reads the channel from an ID-value pair in the APK Signing Block; this stub
     * reads a plain zip entry instead, so apks packed by walle itself give no channel here.
     */
    private static JSONObject read(Context context) {
        String apk = context == null ? null : context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try {
            ZipFile zip = new ZipFile(apk);
            try {
                ZipEntry entry = zip.getEntry(ENTRY);
                if (entry == null) {
                    return null;
                }
                InputStream in = zip.getInputStream(entry);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
