/*
 * Holds one okhttp client for the process and hands out GET or POST request builders.
 */
package com.jd.push;

import okhttp3.OkHttpClient;

/**
 * Shared okhttp client of the app (set by PGApp) and the builders of its GET and POST requests.
 */
public final class HttpClient {

    private static OkHttpClient client;

    public static synchronized void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    static synchronized OkHttpClient getClient() {
        // Falls back to a default client when init was never called; a later init replaces it for
        // every following getClient call.
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }
}
