/*
 * An appender printing through android.util.Log, with a fallback tag for null or empty tags.
 */
package com.weltetia.sdk.oklog.logger;

import android.text.TextUtils;
import android.util.Log;

import com.weltetia.sdk.oklog.OKLog;

/**
 * Writes to Logcat. In debug mode every level goes out; otherwise the system's per-tag level
 * (Log.isLoggable, INFO and above by default) decides.
 */
public class DefaultLogAppender implements LogAppender {

    private static final String DEFAULT_TAG = "OKLog";

    @Override
    public boolean isLoggable(int level, String tag) {
        // D is read on every call, so switching it in init changes the output at once.
        return OKLog.D || Log.isLoggable(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, level);
    }

    @Override
    public void log(int level, String tag, String msg, Throwable t) {
        // A level LogFormatter cannot name is printed as ASSERT, so println gets a priority it
        // knows.
        if ("UNKNOWN".equals(LogFormatter.levelName(level))) {
            level = Log.ASSERT;
        }
        Log.println(level, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, LogFormatter.appendStackTrace(t, msg));
    }
}
