/*
 * Formats a logger call's arguments into one string and hands it to each registered appender that
 * accepts the level and tag. Every level method (d, e, i, w, v) funnels into the private log
 * helper with the matching android.util.Log priority. That helper builds the text with
 * LogFormatter and drops calls that have neither text nor a throwable. logJson pretty-prints JSON
 * with two-space indentation through the debug path and falls back to an error entry on bad input.
 * The appender list is the only state, and appenders are called in the order they were added.
 */
package com.weltetia.sdk.oklog.logger;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger消息分发和输出
 */

public class LogDispatcher implements Logger {

    /**
     * Delivery follows insertion order, and duplicates are kept, so an appender added twice
     * receives each message twice.
     */
    private final List<LogAppender> appenders = new ArrayList<>();

    private void log(String tag, int level, Throwable t, Object... contents) {
        String msg = LogFormatter.formatMessage(contents);
        // A call with no contents formats to "", so d(tag) with no throwable reaches no appender
        // at all.
        if (!TextUtils.isEmpty(msg) || t != null) {
            deliver(level, tag, msg, t);
        }
    }

    /**
     * The throwable travels separately from msg and is not merged into it here; each appender
     * first gets a chance to refuse through isLoggable.
     */
    public void deliver(int level, String tag, String msg, Throwable t) {
        for (LogAppender appender : appenders) {
            if (appender.isLoggable(level, tag)) {
                appender.log(level, tag, msg, t);
            }
        }
    }

    @Override
    public void addAppender(LogAppender appender) {
        appenders.add(appender);
    }

    @Override
    public void logJson(String tag, String json) {
        // Null or empty input gets a debug note rather than an error entry.
        if (TextUtils.isEmpty(json)) {
            d(tag, "Empty/Null json content");
            return;
        }

        try {
            json = json.trim();
            // Only the first character after trimming picks the parser, e.g. "  [1,2]" becomes
            // "[1,2]" and prints as an array, while "abc" reaches the error below without any
            // parsing.
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                String message = jsonObject.toString(2);
                d(tag, message);
                return;
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                String message = jsonArray.toString(2);
                d(tag, message);
                return;
            }
            e(tag, "Invalid Json");
        } catch (JSONException e) {
            // Text that only looks like JSON, such as "{a", throws from the parser and gets the
            // same message as non-JSON input.
            e(tag, "Invalid Json");
        }
    }

    @Override
    public void d(Throwable t, String tag, Object... contents) {
        log(tag, Log.DEBUG, t, contents);

    }

    @Override
    public void d(String tag, Object... contents) {
        log(tag, Log.DEBUG, null, contents);
    }

    @Override
    public void e(Throwable t, String tag, Object... contents) {
        log(tag, Log.ERROR, t, contents);

    }

    @Override
    public void e(String tag, Object... contents) {
        log(tag, Log.ERROR, null, contents);
    }

    @Override
    public void i(Throwable t, String tag, Object... contents) {
        log(tag, Log.INFO, t, contents);

    }

    @Override
    public void i(String tag, Object... contents) {
        log(tag, Log.INFO, null, contents);

    }

    @Override
    public void w(Throwable t, String tag, Object... contents) {
        log(tag, Log.WARN, t, contents);

    }

    @Override
    public void w(String tag, Object... contents) {
        log(tag, Log.WARN, null, contents);

    }

    @Override
    public void v(Throwable t, String tag, Object... contents) {
        log(tag, Log.VERBOSE, t, contents);

    }

    @Override
    public void v(String tag, Object... contents) {
        log(tag, Log.VERBOSE, null, contents);

    }
}
