/*
 * Sends one upload synchronously. Callers set the URL, data and callback, then call send, which
 * blocks the calling thread for up to the 10-second connect and read timeouts and so must run off
 * the main thread. The outcome goes to the callback as the response text or as an error.
 */
package com.jd.push;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * POSTs a JSON array of reports to the URL on the calling thread and tells the callback the result.
 */
public class HttpSender {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private String url;
    private JSONArray data;
    private UploadCallback callback;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setData(JSONArray data, Context context) {
        this.data = data;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void send() {
        // Stays null on any failure (an exception, a non-2xx status or a missing body), so every
        // failure reaches onError with no detail.
        String result = null;
        try {
            // A null URL or null data throws inside this try and also ends as onError.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()))
                    .build();
            Response response = CLIENT.newCall(request).execute();
            try {
                if (response.isSuccessful() && response.body() != null) {
                    result = response.body().string();
                }
            } finally {
                // The response is closed even when reading the body throws, which releases the
                // connection.
                response.close();
            }
        } catch (Exception e) {
            Logger.warn("report upload error: " + e);
        }
        // With no callback set, the result is dropped.
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError();
            }
        }
    }
}
