// Stand-in for the maker's network SDK (com.weltetia.jdsdk.network.toolbox.HttpError): why a
// request failed (HTTP status, or 0 for a connection error).
package com.weltetia.jdsdk.network.toolbox;

public class HttpError {

    private final int responseCode;
    private final String message;

    public HttpError(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
