/*
 * Eager singleton whose answer is read live from the Sentry configuration on every call, so a
 * change to the activity setting takes effect at once.
 */
package com.jd.sentry.monitor;

import com.jd.sentry.Sentry;

/**
 * Global switch of the activity monitors: on while the activity strategy is enabled.
 */
public class MonitorSwitch {

    private static final MonitorSwitch INSTANCE = new MonitorSwitch();

    public static MonitorSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return Sentry.getSentryConfig().isEnableActivityInstrument();
    }
}
