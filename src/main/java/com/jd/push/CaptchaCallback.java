/*
 * Receives the outcomes of a captcha page; every method defaults to doing nothing, so implementers
 * override only what they handle.
 */
package com.jd.push;

/**
 * Outcomes of a captcha page (CaptchaVerifier).
 */
public interface CaptchaCallback extends BaseCallback {

    default void onSuccess(CaptchaResult result) {
    }

    default void onFailure(int resultCode) {
    }

    default void onRetry() {
    }

    default void onExtended() {
    }

    default void onMessage(String message) {
    }
}
