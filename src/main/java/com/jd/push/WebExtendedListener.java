package com.jd.push;

/**
 * Extends WebStateListener with one further callback, onExtended. The verifiers (CaptchaVerifier,
 * VerifyManager, VerifyHelper) take it, so it carries their outcomes too; every method has an
 * empty default and a listener implements the ones of its flow.
 */
public interface WebExtendedListener extends WebStateListener, CaptchaCallback {

    default void onExtended() {
    }

    default void onReady() {
    }

    default void onMode(int mode) {
    }

    default void onEvent(WebEvent event) {
    }

    default void onMessage(String key) {
    }
}
