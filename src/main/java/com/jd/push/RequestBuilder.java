/*
 * Collects a URL, string parameters and files; build then turns them into an okhttp Request
 * wrapped in a RequestCall. GET puts the parameters in the query string and never sends the files.
 * POST sends a URL-encoded form, or a multipart form once any file was added.
 */
package com.jd.push;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of {@link HttpClient}: GET with the params in the query, or POST as a form, multipart
 * when it carries files.
 */
public class RequestBuilder {

    private final boolean post;
    private String url;
    /**
     * Insertion order is kept, so parameters go out in the order added; adding a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Each entry is {part name, file name, File}, cast back to those types in build.
     */
    private final List<Object[]> files = new ArrayList<>();

    RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addFile(String name, String fileName, File file) {
        files.add(new Object[]{name, fileName, file});
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder();
        if (!post) {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
            return new RequestCall(builder.url(httpUrl.build()).build());
        }
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            // The FORM type makes the body multipart/form-data; string params come before the file
            // parts.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Object[] file : files) {
                // Every file is sent as application/octet-stream under its part name and file
                // name.
                multipart.addFormDataPart((String) file[0], (String) file[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), (File) file[2]));
            }
            body = multipart.build();
        }
        return new RequestCall(builder.url(url).post(body).build());
    }
}
