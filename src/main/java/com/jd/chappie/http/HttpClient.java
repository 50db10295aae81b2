/*
 * Sends a JSON object to a URL as a form POST and returns the response body as text. All calls go
 * through one shared OkHttp client that is built and called via ShooterOkhttp3Instrumentation.
 * Subclasses in the server package reuse post for every server request.
 */
package com.jd.chappie.http;

import android.util.Log;

import com.jd.sentry.performance.network.instrumentation.okhttp3.ShooterOkhttp3Instrumentation;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpClient {

    /**
     * Built once and shared by every call and subclass. Retries on connection failure are turned
     * off, so a dropped connection surfaces at once as an IOException.
     */
    private static final OkHttpClient client = ((OkHttpClient.Builder) ShooterOkhttp3Instrumentation.builderInit(new OkHttpClient.Builder()))
            .retryOnConnectionFailure(false)
            .build();

    public static String post(String urlPath, JSONObject params) {

        TinkerLog.e("CommonHttpClient", params.toString());

        // The whole JSON travels as a single form field named body, e.g. body={"appKey":...}.
        FormBody postBody = new FormBody.Builder().add("body", params.toString()).build();
        Request request = new Request.Builder().url(urlPath).post(postBody).build();
        try {
            TinkerLog.e("CommonHttpClient", String.valueOf(request.url()));
            // execute blocks, so post runs the network request on the caller's thread.
            Response response = ShooterOkhttp3Instrumentation.newCall(client, request).execute();
            if (response != null) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    return responseBody.string();
                }
            }
        } catch (IOException e) {
            Log.e("CommonHttpClient", "request error", e);
            e.printStackTrace();
        }
        TinkerLog.d("CommonHttpClient", "");
        // Returned on IOException or when there is no body. Callers parse the result as JSON, so
        // this empty string makes their parsing throw and sends them down their failure path.
        return "";
    }


}
