/*
 * Forwards login-screen debug messages to LogUtils under one fixed tag.
 */
package com.jd.push;

/**
 * Debug log of the login screens; writes through LogUtils.
 */
public class DebugLogger {
    private static final String TAG = "DebugLogger";

    public static void log(String msg) {
        LogUtils.debug(TAG, msg);
    }
}
