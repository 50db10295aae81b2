/*
 * Receives either the parsed response or the error of one request.
 */
package com.jd.push;

/**
 * Result of a request added to a {@link RequestManager}.
 */
public interface ResponseListener<T> {
    void onResponse(T response);

    void onError(Exception error);
}
