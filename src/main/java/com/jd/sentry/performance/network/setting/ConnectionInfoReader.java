/*
 * Reads the method and host of an HttpURLConnection for a request trace; a connection without a
 * URL gives an empty host.
 */
package com.jd.sentry.performance.network.setting;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionInfoReader {

    public String getMethod(HttpURLConnection connection) {
        return connection.getRequestMethod();
    }

    public String getHost(HttpURLConnection connection) {
        URL url = connection.getURL();
        return url == null ? "" : url.getHost();
    }
}
