/*
 * Package-only logging for the report module; each level goes to the platform log under one fixed
 * tag.
 */
package com.jd.push;

import android.util.Log;

/**
 * Log of the report module.
 */
final class Logger {

    private static final String TAG = "JdBaseReporter";

    static void debug(String msg) {
        Log.d(TAG, msg);
    }

    static void info(String msg) {
        Log.i(TAG, msg);
    }

    static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
