/*
 * Builds a volley request queue that is ready to use.
 */
package com.jd.push;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.OkHttpStack;

import java.io.File;

public final class RequestQueueFactory {

    /**
     * A started volley queue with a disk cache in the app's cache dir, sending through okhttp.
     */
    public static RequestQueue create(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new OkHttpStack()));
        // Volley's dispatch threads start here, so callers can add requests at once; each call
        // makes a new queue with its own threads over the same cache directory.
        queue.start();
        return queue;
    }
}
