/*
 * Swaps a just-opened URLConnection for an instrumented wrapper chosen by its type; any other kind
 * of connection is returned unchanged.
 */
package com.jd.sentry.performance.network.instrumentation.urlconnection;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Wraps an opened connection so that its request is recorded; other connections pass through.
 */
public class ShooterUrlConnectionInstrumentation {

    public static Object openConnection(URLConnection connection) {
        // HTTPS is checked first because HttpsURLConnection is a subclass of HttpURLConnection and
        // would otherwise get the plain wrapper.
        if (connection instanceof HttpsURLConnection) {
            return new HttpsURLConnectionExtension((HttpsURLConnection) connection);
        }
        if (connection instanceof HttpURLConnection) {
            return new InstrumentedHttpURLConnection((HttpURLConnection) connection);
        }
        return connection;
    }
}
