/*
 * Start and end calls form a pair that must run in the same method, because each one reads its
 * caller's class and method name to name the start-up step.
 */
package com.jd.sentry;

import android.os.SystemClock;

import com.jd.sentry.performance.startup.StartUpManager;
import com.jd.sentry.performance.startup.StartupTimer;

/**
 * Times the calling method as a start-up step named after its class and method.
 */
public class SentryTimeWatcher {

    public static void recordMethodTimeStart() {
        // Index 1 of a fresh stack trace is the method that called this one; index 0 would be this
        // method itself.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        StartupTimer.getInstance().markStart(SystemClock.elapsedRealtime());
        StartUpManager.getInstance().startStep(caller.getClassName(), caller.getMethodName());
    }

    public static void recordMethodTimeEnd() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        StartUpManager.getInstance().endStep(caller.getClassName(), caller.getMethodName());
    }
}
