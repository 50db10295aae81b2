/*
 * Callback type with one method, cancel, which takes no arguments.
 */
package com.jd.verify.View;

/**
 * Told when the verification page closes itself without a result.
 */
public interface VerifyCallback {
    void cancel();
}
