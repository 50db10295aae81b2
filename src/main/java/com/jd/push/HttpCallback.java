/*
 * Callbacks for a text result, an error and progress, each tagged with the id of the request.
 */
package com.jd.push;

import okhttp3.Call;

/**
 * Result of a {@link RequestCall} as text, with the upload progress; called on the main thread.
 */
public abstract class HttpCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);

    public abstract void onProgress(float progress, long speed, int id);
}
