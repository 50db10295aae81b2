package com.jd.chappie.tinker.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app (from {@link #init(Application)} on), so that a
 * {@link KillTask} knows when the app is in the background.
 */
public final class BackgroundMonitor {

    private static int startedCount;
    private static Application monitored;

    public static synchronized void init(Application application) {
        if (application == null || application == monitored) {
            return;
        }
        monitored = application;
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (BackgroundMonitor.class) {
                    startedCount++;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (BackgroundMonitor.class) {
                    if (startedCount > 0) {
                        startedCount--;
                    }
                }
            }
        });
    }

    static synchronized boolean isBackground() {
        return startedCount == 0;
    }

    /**
     * Calls the listener once the app is in the background: at once if it is already, else when its
     * last started activity stops.
     */
    public static class KillTask {

        public interface Listener {
            void onBackground();
        }

        public KillTask(final Application application, final Listener listener) {
            if (isBackground()) {
                listener.onBackground();
                return;
            }
            application.registerActivityLifecycleCallbacks(new Callbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    if (isBackground()) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        listener.onBackground();
                    }
                }
            });
        }
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
