/*
 * Holds one StartUpState that is created with the trace and never replaced, so callers change its
 * public fields in place.
 */
package com.jd.sentry.performance.activity.core;

/**
 * Timing record of one activity class.
 */
public class ActivityTrace {

    /**
     * Fields start as false and zero; isTraced treats an onCreateTime of zero as onCreate not
     * recorded.
     */
    public static class StartUpState {
        public boolean drawn;
        public long onCreateTime;
        public long dispatcherDrawTime;
        public boolean reported;
    }

    private final StartUpState startUpState = new StartUpState();

    public StartUpState getStartUpState() {
        return startUpState;
    }
}
