/*
 * A fluent builder for one HTTP request; each setter returns the builder, and build puts the
 * current url, method, headers and body into a Request.
 */
package com.weltetia.jdma.http.entity.request;

import java.util.HashMap;

public class RequestBuilder {

    private String url;
    /**
     * Defaults to GET with an empty header map and no body.
     */
    private String method = "GET";
    private HashMap<String, String> headers = new HashMap<>();
    private String body;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder method(String method) {
        this.method = method;
        return this;
    }

    public RequestBuilder headers(HashMap<String, String> headers) {
        // The given map is kept, not copied, so later changes to it show up in the built Request.
        this.headers = headers;
        return this;
    }

    public RequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    public Request build() {
        return new Request(url, method, headers, body);
    }

    public static class Request {

        public final String url;
        public final String method;
        public final HashMap<String, String> headers;
        public final String body;

        Request(String url, String method, HashMap<String, String> headers, String body) {
            this.url = url;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }
    }
}
