/*
 * Static helpers that copy a connection's URL, host and method into a RequestTrace and mark
 * failures. HTTPS connections take the same path, since HttpsURLConnection is an
 * HttpURLConnection.
 */
package com.jd.sentry.performance.network.instrumentation;

import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.RequestMethodType;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fills a request trace from what the caller's connection or call holds.
 */
public class InstrumentationUtils {

    /** Error code of a request that failed with an exception. */
    public static final int ERROR_EXCEPTION = -1;

    public static void initFromConnection(RequestTrace trace, HttpURLConnection connection) {
        URL url = connection.getURL();
        trace.setUrl(url.toString());
        trace.setHost(url.getHost());
        trace.setHttpLibType(HttpLibType.URLConnection);
        // Reads the method the connection holds at this moment, so it records the caller's method
        // only after the caller has set it.
        setRequestMethod(trace, connection.getRequestMethod());
    }

    public static void inspectAndInstrument(RequestTrace trace, HttpsURLConnection connection) {
        initFromConnection(trace, connection);
    }

    public static void setRequestMethod(RequestTrace trace, String method) {
        // Null or unlisted methods fall back to UNKNOWN: "post" becomes POST, while "PROPFIND"
        // makes valueOf throw, and that exception is caught.
        RequestMethodType type = RequestMethodType.UNKNOWN;
        try {
            if (method != null) {
                type = RequestMethodType.valueOf(method.toUpperCase());
            }
        } catch (IllegalArgumentException ignored) {
        }
        trace.setRequestMethod(type);
    }

    public static void recordException(RequestTrace trace, Exception e) {
        // A null exception still marks the trace as failed, only with a null message; otherwise
        // the message reads like "java.io.IOException: timeout".
        trace.setError(ERROR_EXCEPTION, e == null ? null : e.getClass().getName() + ": " + e.getMessage());
    }
}
