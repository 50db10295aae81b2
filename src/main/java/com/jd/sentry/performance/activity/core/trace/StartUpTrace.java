/*
 * Static hooks that stamp SystemClock.elapsedRealtime into an activity's startup state. The start
 * of onCreate clears the drawn flag and stores its time, and the first dispatch draw after it
 * stores its time once.
 */
package com.jd.sentry.performance.activity.core.trace;

import android.os.SystemClock;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.activity.core.ActivityTraceManager;
import com.jd.sentry.performance.activity.core.ActivityTrace;

public class StartUpTrace {

    public static void recordActivityLayoutRootDispatcherDraw(String activityName){
        ActivityTrace activityTrace = ActivityTraceManager.getInstance().getTrace(activityName);
        // The drawn flag makes only the first draw after onCreate count; later draws keep the
        // stored time.
        if(ActivityTraceManager.getInstance().isTraced(activityName) && !activityTrace.getStartUpState().drawn){
            activityTrace.getStartUpState().drawn = true;
            activityTrace.getStartUpState().dispatcherDrawTime = SystemClock.elapsedRealtime();
        }
    }

    public static void recordActivityOnCreateStart(String activityName){
        ActivityTrace activityTrace = ActivityTraceManager.getInstance().getTrace(activityName);
        if(Sentry.getSentryConfig().isEnableActivityInstrument()){
            activityTrace.getStartUpState().drawn = false;
            activityTrace.getStartUpState().onCreateTime = SystemClock.elapsedRealtime();
        }
    }

}
