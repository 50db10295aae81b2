/*
 * Static fields shared by the log classes; the start stamp is set when the class loads and again
 * by OKLog.init.
 */
package com.weltetia.sdk.oklog;

import android.app.Application;

/**
 * Process-wide state of the log SDK, filled by OKLog.init.
 */
public class OKLogConfig {

    public static Application CXT;

    /** Start of the log clock; reports carry the milliseconds since this stamp. */
    public static long START_STAMP = System.currentTimeMillis();

    static boolean debug;

    public static boolean isDebug() {
        return debug;
    }
}
