/*
 * Callback type with one method, onFailure, which carries no error details.
 */
package com.jd.verify.common;

/**
 * Told when a verification page fails to load (timeout, load or SSL error), so the screen can
 * restore its buttons.
 */
public interface VerifyNotifyListener {
    void onFailure();
}
