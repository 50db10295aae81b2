// Stand-in for the maker's network SDK (com.weltetia.jdsdk.network.toolbox.HttpGroup): runs each
// added HttpSetting as a GET over okhttp, trying up to its attempts, and calls its listener on the
// main thread: onReady first, then onEnd for a 2xx answer or onError otherwise.
package com.weltetia.jdsdk.network.toolbox;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpGroup {

    public interface HttpTaskListener {
    }

    public interface OnEndListener extends HttpTaskListener {
        void onEnd(HttpResponse response);
    }

    public interface OnCommonListener extends OnEndListener {
        void onReady(HttpSettingParams params);

        void onError(HttpError error);
    }

    /** What a listener may still change before the request starts: here the URL only. */
    public static class HttpSettingParams {
        private final HttpSetting setting;

        HttpSettingParams(HttpSetting setting) {
            this.setting = setting;
        }

        public String getUrl() {
            return setting.getUrl();
        }
    }

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpGroup(OkHttpClient client) {
        this.client = client;
    }

    public void add(final HttpSetting setting) {
        final HttpTaskListener listener = setting.getListener();
        if (listener instanceof OnCommonListener) {
            ((OnCommonListener) listener).onReady(new HttpSettingParams(setting));
        }
        final OkHttpClient call = client.newBuilder()
                .connectTimeout(setting.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(setting.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                HttpError error = null;
                int attempts = Math.max(1, setting.getAttempts());
                for (int i = 0; i < attempts && response == null; i++) {
                    try {
                        Response r = call.newCall(new Request.Builder().url(setting.getUrl()).build()).execute();
                        try {
                            if (r.isSuccessful() && r.body() != null) {
                                response = new HttpResponse(r.code(), r.body().bytes());
                            } else {
                                error = new HttpError(r.code(), r.message());
                            }
                        } finally {
                            r.close();
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        error = new HttpError(0, String.valueOf(e.getMessage()));
                    }
                }
                deliver(listener, response, error);
            }
        }, "HttpGroup").start();
    }

    private void deliver(final HttpTaskListener listener, final HttpResponse response, final HttpError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    if (listener instanceof OnEndListener) {
                        ((OnEndListener) listener).onEnd(response);
                    }
                } else if (listener instanceof OnCommonListener) {
                    ((OnCommonListener) listener).onError(error);
                }
            }
        });
    }
}
