/*
 * Forwards debug and error messages to android.util.Log under the tag the caller passes, but only
 * while the private enabled switch is on; it starts true and nothing here changes it. The static
 * initializer copies that switch into the five public level flags when the class loads, so they
 * start true, though debug and error test only enabled. A null message is logged as a fixed text
 * instead.
 */
package com.jd.lib.un.utils;

import android.util.Log;

public class LogUtils {
    final private static String tag = LogUtils.class.getSimpleName();
    final private static String lineSeparator = System.getProperty("line.separator");

    public static boolean verboseEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean warnEnabled = false;
    public static boolean errorEnabled = false;
    private static boolean enabled = true;
    private static boolean initialized = false;

    static {
        setAllEnabled(enabled);
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            message = message != null ? message : "message : ";
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            message = message != null ? message : "message : ";
            Log.e(tag, message);
        }
    }

    private static void setAllEnabled(boolean val) {
        verboseEnabled = val;
        infoEnabled = val;
        debugEnabled = val;
        warnEnabled = val;
        errorEnabled = val;
    }
}
