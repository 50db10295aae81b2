/*
 * Strategy that turns a request's method and host into the name under which it is reported.
 */
package com.jd.sentry.performance.network.setting;

/**
 * Names a request for the report (the app may group requests its own way).
 */
public interface RequestIdentityResolver {

    String generateRequestIdentity(String method, String host);
}
