/*
 * Thin wrapper over android.util.Log that checks one global switch before each call; the
 * one-argument forms use the Sentry tag.
 */
package com.jd.sentry.util;

/**
 * Debug logger of the SDK; silent unless LOGSWITCH is on (Sentry.setIsDebug).
 */
public class Log {

    /**
     * Read on every call, so changing it takes effect from the next message on.
     */
    public static boolean LOGSWITCH = false;
    private static final String TAG = "Sentry";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOGSWITCH) {
            // String.valueOf turns a null message into "null" before it reaches android.util.Log.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LOGSWITCH) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LOGSWITCH) {
            android.util.Log.e(tag, String.valueOf(msg), t);
        }
    }

    public static void w(String tag, String msg) {
        if (LOGSWITCH) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }
}
