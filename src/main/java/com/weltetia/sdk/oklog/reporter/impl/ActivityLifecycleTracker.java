/*
 * Listens to activity lifecycle events and, once a strategy and a reporter are set, sends one
 * internal report per enabled event: the activity description tagged with the event name. Each
 * callback checks its own flag on the strategy, so the strategy chooses which of the seven events
 * are reported. Separately, it records the class name of the most recently resumed activity, which
 * StrategyLogReporter reads back as the current page. StrategyLogReporter sets both fields on the
 * single shared instance and registers it with the application.
 */
package com.weltetia.sdk.oklog.reporter.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * ensures the instance is built only once.
         */
        private static ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    }

    public static ActivityLifecycleTracker getInstance() {
        return SingletonHolder.instance;
    }

    private ActivityLifecycleTracker() {
    }

    /**
     * All three fields stay null until set; while strategy or reporter is null, every callback
     * except onActivityResumed does nothing.
     */
    private LogStrategyParam strategy;
    private String currentActivity;
    private StrategyLogReporter reporter;

    private String describeActivity(Activity activity) {
        // Starts from the activity's toString and removes two fixed package prefixes wherever they
        // occur; a null activity gives "".
        return activity == null ? "" : activity.toString().replace("com.weltetia.app.mall.", "").replace("com.jd.lib.", "");
    }

    public void setStrategy(LogStrategyParam strategy) {
        this.strategy = strategy;
    }

    public void setReporter(StrategyLogReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * Package-private; returns null until the first activity resumes.
     */
    String getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (strategy != null && strategy.create && reporter != null) {
            StringBuilder builder = new StringBuilder();
            Intent intent = activity.getIntent();
            // Each extra becomes key=>value joined by commas, e.g. extras id=5 and from=home give
            // "id=>5,from=>home" in the bundle's key order, reported as "Name[create](
            // id=>5,from=>home )".
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                for (String key : bundle.keySet()) {
                    Object val = bundle.get(key);
                    builder.append(key).append("=>").append(val).append(",");
                }
                // Removes the trailing comma left after the last extra.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            reporter.reportInternalError(describeActivity(activity) + "[create]" + (builder.length() == 0 ? "" : "( " + builder + " )"));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (strategy != null && strategy.destroy && reporter != null) {
            reporter.reportInternalError(describeActivity(activity) + "[destroy]");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (strategy != null && strategy.pause && reporter != null) {
            reporter.reportInternalError(describeActivity(activity) + "[pause]");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Updated before the strategy check, so the current page is tracked even when resume
        // reporting is off or no reporter is set.
        currentActivity = activity.getClass().getName();
        if (strategy != null && strategy.resume && reporter != null) {
            reporter.reportInternalError(describeActivity(activity) + "[resume]");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (strategy != null && strategy.sIS && reporter != null) {
            reporter.reportInternalError(describeActivity(activity) + "[saveState]");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (strategy != null && strategy.start && reporter != null) {
            reporter.reportInternalError(describeActivity(activity) + "[start]");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (strategy != null && strategy.stop && reporter != null) {
            reporter.reportInternalError(describeActivity(activity) + "[stop]");
        }
    }
}
