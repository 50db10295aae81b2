/*
 * Process-wide holder of a single options object that setOptions replaces.
 */
package com.jd.push;

/**
 * Process-wide network options set by {@link PushNetworkStack}.
 */
public final class HttpConfig {

    private static final HttpConfig INSTANCE = new HttpConfig();
    /**
     * Starts null; each setOptions call overwrites the previous value.
     */
    private HttpConfigOptions options;

    public static HttpConfig getInstance() {
        return INSTANCE;
    }

    public void setOptions(HttpConfigOptions options) {
        this.options = options;
    }

    public static class HttpConfigOptions {
    }
}
