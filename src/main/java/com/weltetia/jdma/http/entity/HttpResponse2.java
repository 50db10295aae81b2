package com.weltetia.jdma.http.entity;

public class HttpResponse2 {

    private final String body;

    public HttpResponse2(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
