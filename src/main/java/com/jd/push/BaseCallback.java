/*
 * Every method has an empty default, so an implementer overrides only the outcomes it needs and
 * the rest are ignored without error.
 */
package com.jd.push;

/**
 * Outcomes of a slider verification page (VerifyManager, VerifyHelper). A screen implements the
 * ones it needs. The verifiers report a pass under both result types and an expired session under
 * both names the screens use.
 */
public interface BaseCallback {

    default void onSuccess(VerifyResult result) {
    }

    default void onSuccess(VerifyInfo info) {
    }

    default void onFail(String message) {
    }

    default void onInvalidSession() {
    }

    default void invalidSessionId() {
    }

    default void onSSLError() {
    }

    default void showButton(int visibility) {
    }
}
