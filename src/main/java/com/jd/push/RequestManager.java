/*
 * Queues requests, cancels them by tag, and exposes the volley cache and its expiry check.
 */
package com.jd.push;

import com.android.volley.Cache;

public interface RequestManager {
    <T> BaseRequest<T> addRequest(BaseRequest<T> req);

    void cancelAll(String tag);

    Cache getCache();

    boolean isCacheExpired(String cacheKey);
}
