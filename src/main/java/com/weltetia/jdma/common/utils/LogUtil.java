/*
 * Routes SDK debug messages to OKLog under a tag, and drops them all while the static flag is
 * false, which it is until setDebug(true).
 */
package com.weltetia.jdma.common.utils;

import com.weltetia.sdk.oklog.OKLog;

/**
 * Debug log of the analytics SDK; silent unless JDMaInterface.setDebugMode(true).
 */
public class LogUtil {

    private static final String TAG = "JDMA";
    private static boolean debug;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            OKLog.d(tag, msg);
        }
    }
}
