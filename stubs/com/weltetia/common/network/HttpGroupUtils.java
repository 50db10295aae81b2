// Stand-in for the maker's network helper (com.weltetia.common.network.HttpGroupUtils): an
// HttpGroup over one shared okhttp client.
package com.weltetia.common.network;

import com.weltetia.jdsdk.network.toolbox.HttpGroup;

import okhttp3.OkHttpClient;

public class HttpGroupUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** type: the request type of the pool (5000: images); every type runs on the same client. */
    public static HttpGroup getHttpGroupaAsynPool(int type) {
        return new HttpGroup(CLIENT);
    }
}
