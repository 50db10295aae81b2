/*
 * Process-wide singleton: getInstance returns null until init has run, and register then forwards
 * each monitor to the Application's activity lifecycle callbacks.
 */
package com.jd.sentry.core;

import android.app.Application;

/**
 * Hands the monitors the app's activity lifecycle.
 */
public class MonitorRegistry {

    private static MonitorRegistry instance;
    private final Application application;

    private MonitorRegistry(Application application) {
        this.application = application;
    }

    /**
     * Only the first call keeps its Application; later calls are ignored, even when they pass
     * another instance.
     */
    public static synchronized void init(Application app) {
        if (instance == null) {
            instance = new MonitorRegistry(app);
        }
    }

    public static MonitorRegistry getInstance() {
        return instance;
    }

    public void register(Application.ActivityLifecycleCallbacks monitor) {
        application.registerActivityLifecycleCallbacks(monitor);
    }
}
