/*
 * Reads the partner, unionId and subunionId channel values that the Walle channel reader finds in
 * the installed APK, and keeps each one in a process-wide map after the first read. The three
 * public getters go through getChannelOrDefault, which picks a fixed default per key and delegates
 * to readChannelCached. That method fills the cache on first use, even when the read fails.
 */
package com.jd.push;

import android.text.TextUtils;

import com.jd.pingou.PGApp;
import com.meituan.android.walle.WalleChannelReader;

import java.util.HashMap;
import java.util.Map;

public class ChannelUtil {

    public static String getPartner() {
        return getChannelOrDefault(PARTNER,null);
    }

    public static String getUnionId() {
        return getChannelOrDefault(UNION_ID,null);
    }

    public static String getSubunionId() {
        return getChannelOrDefault(SUBUNION_ID,null);
    }

    private static Map<String,String> channelCache;
    /**
     * For the three known keys the caller's defVal is replaced by a fixed default and then by the
     * value read. Any other key returns defVal unchanged and reads nothing.
     */
    public static String getChannelOrDefault(String key, String defVal) {
        if (TextUtils.equals(key,PARTNER)) {
            defVal = readChannelCached(PARTNER,"jingdong");
        } else if (TextUtils.equals(key,UNION_ID)) {
            defVal = readChannelCached(key,"");
        } else if (TextUtils.equals(key,SUBUNION_ID)) {
            defVal = readChannelCached(key,"jingdong");
        }

        return defVal;
    }

    private static final String PARTNER = "partner";
    private static final String UNION_ID = "unionId";
    private static final String SUBUNION_ID = "subunionId";

    public static String readChannelCached(String key, String defVal) {
        if (channelCache==null) {
            channelCache = new HashMap<>();
        }

        // The first result wins: after readChannelCached("x","a") yields "a", a later call with
        // default "b" still returns "a".
        if (channelCache.containsKey(key)) {
            return channelCache.get(key);
        }

        try {
            String  channel = null;

            if (TextUtils.equals(key,PARTNER)) {
                channel = WalleChannelReader.getChannel(PGApp.getInstance(), defVal);
            } else {
                channel = WalleChannelReader.get(PGApp.getInstance(), key);
            }


            // A null read and a thrown error both leave defVal. That default is cached too, so the
            // read is not retried in this process.
            defVal = channel == null ? defVal : channel;

        } catch (Throwable e) {

        }
        channelCache.put(key, defVal);
        return defVal;
    }


}
