/*
 * Holds the response body text of a successful report request.
 */
package com.weltetia.jdma.http.entity;

public class ReportResponse {

    private final String body;

    public ReportResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
