/*
 * Immutable pair of strings, set once in the constructor and read through the two getters; nothing
 * here checks them for null.
 */
package com.jd.push;

/**
 * Result of a passed slider verification: the token and the validate value.
 */
public class VerifyResult {
    private final String token;
    private final String validate;

    public VerifyResult(String token, String validate) {
        this.token = token;
        this.validate = validate;
    }

    public String getToken() {
        return token;
    }

    public String getValidate() {
        return validate;
    }
}
