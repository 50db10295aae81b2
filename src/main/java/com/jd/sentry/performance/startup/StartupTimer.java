/*
 * Singleton that keeps the first start time it is given.
 */
package com.jd.sentry.performance.startup;

/**
 * Process start mark: the elapsedRealtime of the first timed method (Application.attachBaseContext).
 */
public class StartupTimer {

    private static final StartupTimer INSTANCE = new StartupTimer();
    private long startTime;

    public static StartupTimer getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first nonzero call takes effect until reset. A call with 0 leaves the mark unset,
     * so a later call can still set it.
     */
    public synchronized void markStart(long time) {
        if (startTime == 0) {
            startTime = time;
        }
    }

    /**
     * Unsynchronized read; 0 means no mark has been set yet.
     */
    public long getStartTime() {
        return startTime;
    }

    public synchronized void reset() {
        startTime = 0;
    }
}
