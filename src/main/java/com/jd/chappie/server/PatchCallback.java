package com.jd.chappie.server;

/**
 * Result of a patch request: the module JSON ("" when the server has no patch), or a failure.
 */
public interface PatchCallback {
    void onSuccess(String patchInfo);

    void onFailure();
}
