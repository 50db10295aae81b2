package com.jd.chappie.server;

/**
 * Result of {@link StatUploader#reportEvents(UploadCallback)}.
 */
public interface UploadCallback {
    void onSuccess();

    void onFailure();
}
