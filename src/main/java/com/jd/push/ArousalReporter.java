/*
 * Sends a fire-and-forget multipart form (params, type, msg) as a POST to
 * UrlConfig.getArousalUrl(). Each instance owns one OkHttp client, built through
 * ShooterOkhttp3Instrumentation with 30-second connect and read timeouts. The outcome is ignored:
 * failures are dropped and responses are only closed.
 */
package com.jd.push;

import android.text.TextUtils;

import com.jd.sentry.performance.network.instrumentation.okhttp3.ShooterOkhttp3Instrumentation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ArousalReporter {

    private OkHttpClient client;

    public ArousalReporter() {
        // builderInit returns an Object-typed builder, so it is cast back to OkHttpClient.Builder
        // before the timeouts are set.
        client = ((OkHttpClient.Builder) ShooterOkhttp3Instrumentation.builderInit(new OkHttpClient.Builder()))
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    public void reportArousal(String params, int type, String msg) {
        // Nothing is sent when params is empty; msg is not checked.
        if (TextUtils.isEmpty(params)) return;

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("params", params)
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("msg", msg)
                .build();
        Request request = new Request.Builder()
                .url(UrlConfig.getArousalUrl())
                .post(requestBody)
                .build();

        Call call = ShooterOkhttp3Instrumentation.newCall(client, request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the unread response releases its connection back to the client.
                response.close();
            }
        });
    }
}
