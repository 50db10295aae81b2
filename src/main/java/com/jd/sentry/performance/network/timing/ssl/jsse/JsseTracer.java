/*
 * Wraps the default HTTPS socket factory in CompatSSLSocketFactory, at most once.
 */
package com.jd.sentry.performance.network.timing.ssl.jsse;

import com.jd.sentry.performance.network.hook.ssl.compat.CompatSSLSocketFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS hook of Android 4.0-4.3: HTTPS connections get the handshake-timing factory.
 */
public class JsseTracer {

    public static boolean install() {
        try {
            SSLSocketFactory current = HttpsURLConnection.getDefaultSSLSocketFactory();
            // The instanceof check stops repeated installs from nesting wrappers. The method
            // returns true whether it wraps now or the factory was already wrapped, and false only
            // if a call throws.
            if (!(current instanceof CompatSSLSocketFactory)) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new CompatSSLSocketFactory(current));
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
