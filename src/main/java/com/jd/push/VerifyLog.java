/*
 * Every message goes out at debug level under the fixed tag VerifyLog.
 */
package com.jd.push;

/**
 * Log of the verification pages; writes through LogUtils.
 */
public class VerifyLog {
    private static final String TAG = "VerifyLog";

    public static void log(String msg) {
        LogUtils.debug(TAG, msg);
    }
}
