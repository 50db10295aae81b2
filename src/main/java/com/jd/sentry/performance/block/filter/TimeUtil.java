/*
 * Builds a new formatter on each call, so no formatter is shared between callers; the text uses
 * the default time zone with Locale.US formatting.
 */
package com.jd.sentry.performance.block.filter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
