/*
 * Forwards each static call to one Logger taken from a LoggerProvider when the class loads, so
 * calls made before init already reach it. init records the application and a start time in
 * OKLogConfig, and sets the debug flag there and in D from the app's debuggable flag.
 */
package com.weltetia.sdk.oklog;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.weltetia.sdk.oklog.logger.Logger;
import com.weltetia.sdk.oklog.provider.LoggerProvider;

/**
 * Static log facade. Works before init (messages then go out at the system's default levels);
 * init keeps the application and turns on every level for debuggable builds.
 */
public class OKLog {

    /**
     * Public and mutable; DefaultLogAppender reads it to let every level through.
     */
    public static boolean D = false;

    private static final Logger logger = new LoggerProvider().getLogger();

    public static void init(Application application) {
        OKLogConfig.CXT = application;
        OKLogConfig.START_STAMP = System.currentTimeMillis();
        // A null application turns debug off instead of crashing.
        OKLogConfig.debug = application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        D = OKLogConfig.debug;
    }

    public static void v(String tag, String msg) {
        logger.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        logger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        logger.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        // The throwable moves to the front to match the Logger's parameter order.
        logger.w(t, tag, msg);
    }

    public static void e(String tag, String msg) {
        logger.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        logger.e(t, tag);
    }

    public static void e(String tag, String msg, Throwable t) {
        logger.e(t, tag, msg);
    }
}
