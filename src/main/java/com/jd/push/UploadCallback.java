/*
 * Outcome of an HTTP report request: response text on success, or a bare error signal.
 */
package com.jd.push;

public interface UploadCallback {
    void onSuccess(String response);

    void onError();
}
