/*
 * Default request name: method and host joined by one space; a null part is written as "null" by
 * string concatenation.
 */
package com.jd.sentry.performance.network.setting;

/**
 * "METHOD host", e.g. "GET api.example".
 */
public class DefaultRequestIdentityResolver implements RequestIdentityResolver {

    @Override
    public String generateRequestIdentity(String method, String host) {
        return method + " " + host;
    }
}
