/*
 * Routes requests by type. DownloadRequests go to the DownloadManager for the Context; all others
 * are converted by RequestConverter into Volley Requests and placed on a RequestQueue created once
 * per manager. The manager also cancels queued Volley requests by tag and exposes that queue's
 * cache for expiry checks.
 */
package com.jd.push;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class VolleyRequestManager implements RequestManager {
    private Context context;
    private final RequestQueue requestQueue;

    public VolleyRequestManager(Context context) {
        this.context = context;
        requestQueue = RequestQueueFactory.create(context);
    }

    @Override
    public <T> BaseRequest<T> addRequest(BaseRequest<T> req) {
        if (req instanceof DownloadRequest) {
            // Downloads never reach the Volley queue, so cancelAll and the cache below do not
            // affect them.
            DownloadManager.getInstance(context).addRequest((DownloadRequest) req);
        } else {
            Request request = RequestConverter.convert(req);
            requestQueue.add(request);
        }
        return req;
    }

    @Override
    public void cancelAll(final String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Calling equals on the non-null argument means a Volley request whose tag is null
                // never matches.
                return tag.equals(request.getTag());
            }
        });
    }

    @Override
    public Cache getCache() {
        return requestQueue == null ? null : requestQueue.getCache();
    }

    @Override
    public boolean isCacheExpired(String cacheKey) {
        // Stays false when there is no cache or no entry for the key, so a missing entry reads as
        // not expired.
        boolean isExpired = false;
        Cache cache = getCache();
        if (cache != null) {
            Cache.Entry entry = cache.get(cacheKey);
            if (entry != null) {
                isExpired = entry.isExpired();
            }
        }
        return isExpired;
    }
}
