/*
 * Immutable holder of a verification token; VerifyManager creates one from a passed slider check.
 */
package com.jd.push;

/**
 * Token of a passed slider verification, as the phone-number login reads it.
 */
public class VerifyInfo {
    private final String verifyToken;

    public VerifyInfo(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public String getVerifyToken() {
        return verifyToken;
    }
}
