/*
 * Creates one random session id when the class loads and hands out that same value.
 */
package com.jd.sentry.util;

import java.util.UUID;

/**
 * One id per process run, sent with every record so a run's records can be grouped.
 */
public class SessionUtil {

    /**
     * Fixed for the whole life of the process.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }
}
