/*
 * Immutable holder for the token that the captcha page passes back on success.
 */
package com.jd.push;

/**
 * Token of a solved captcha.
 */
public class CaptchaResult {
    private final String token;

    public CaptchaResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
