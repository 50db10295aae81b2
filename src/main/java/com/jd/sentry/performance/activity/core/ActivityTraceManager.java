/*
 * As lifecycle callbacks, it clears a screen's reported flag on create, makes the resumed screen
 * the current scene and attaches the frame trace to it, then detaches and stops that trace on
 * pause. Draw code calls reportStartUp, which sends a screen's onCreate-to-first-draw time once.
 * The first screen to get there while Application steps are still pending also closes and reports
 * the whole app start. Traces are kept per activity class name in a concurrent map and are never
 * removed.
 */
package com.jd.sentry.performance.activity.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.activity.core.trace.FrameTrace;
import com.jd.sentry.performance.activity.report.PerformanceReporter;
import com.jd.sentry.performance.startup.StartUpInfo;
import com.jd.sentry.performance.startup.StartUpManager;
import com.jd.sentry.performance.startup.StartUpStep;
import com.jd.sentry.util.SessionUtil;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one trace per activity class, follows the resumed activity as the current scene and
 * runs the frame trace on it.
 */
public class ActivityTraceManager implements Application.ActivityLifecycleCallbacks {

    /** Report type of the start-up time (onCreate to first draw). */
    public static final int TYPE_START_UP = 1;

    private static final ActivityTraceManager INSTANCE = new ActivityTraceManager();
    private final ConcurrentHashMap<String, ActivityTrace> traces = new ConcurrentHashMap<>();
    /**
     * Empty until the first resume; written on each onActivityResumed.
     */
    private volatile String currentScene = "";
    /**
     * Read and written only inside the synchronized reportAppStartUp; once true, no later screen
     * reports the app start.
     */
    private boolean appStartReported;

    public static ActivityTraceManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentScene() {
        return currentScene;
    }

    /**
     * putIfAbsent followed by a second get makes racing callers share one trace instead of each
     * keeping a copy of its own.
     */
    public ActivityTrace getTrace(String activityName) {
        ActivityTrace trace = traces.get(activityName);
        if (trace == null) {
            traces.putIfAbsent(activityName, new ActivityTrace());
            trace = traces.get(activityName);
        }
        return trace;
    }

    /**
     * True once the activity's onCreate has been recorded.
     */
    public boolean isTraced(String activityName) {
        ActivityTrace trace = traces.get(activityName);
        return trace != null && trace.getStartUpState().onCreateTime > 0;
    }

    /**
     * Reports onCreate-to-first-draw once per recorded onCreate.
     */
    public void reportStartUp(String activityName) {
        ActivityTrace.StartUpState state = getTrace(activityName).getStartUpState();
        // The drawn flag and draw time come from the shared start-up state, which this class only
        // reads. Because onActivityCreated clears reported, a screen class that is created again
        // reports again. Example: onCreateTime 1000 and dispatcherDrawTime 1350 report a value of
        // 350.
        if (isTraced(activityName) && state.drawn && !state.reported) {
            state.reported = true;
            HashMap<String, String> info = new HashMap<>();
            info.put("value", String.valueOf(state.dispatcherDrawTime - state.onCreateTime));
            PerformanceReporter.report(TYPE_START_UP, activityName, info);
            reportAppStartUp(activityName, state);
        }
    }

    /**
     * The first drawn screen closes the app start: its onCreate and first draw join the
     * Application steps, and the whole start is reported once.
     */
    private synchronized void reportAppStartUp(String activityName, ActivityTrace.StartUpState state) {
        StartUpManager manager = StartUpManager.getInstance();
        // With no Application steps there is nothing to close; the flag stays false, so a later
        // screen can still report the start.
        if (appStartReported || manager.getSteps().isEmpty()) {
            return;
        }
        // Set before the report is built, so that a second call returns at the check above.
        appStartReported = true;
        addStep(manager, activityName, "onCreate", state.onCreateTime, state.onCreateTime);
        addStep(manager, activityName, "firstDraw", state.onCreateTime, state.dispatcherDrawTime);
        // isFirstBoot is read before markFirstBoot so this report still carries the first-boot
        // answer, and clear runs only after the report has been built from the steps.
        StartUpInfo.isFirstBoot = manager.isFirstBoot();
        Sentry.getSentryConfig().getStartUpStrategy().report(new StartUpInfo().buildInfo(SessionUtil.getSessionId()));
        manager.markFirstBoot();
        manager.clear();
    }

    /**
     * Runs the manager's own start and end so that the step exists under the key name plus event,
     * then overwrites its times after each call so the recorded times win. The onCreate step lasts
     * zero ms; firstDraw lasts from onCreate to the first draw, so 1000 to 1350 gives 350.
     */
    private static void addStep(StartUpManager manager, String name, String event, long start, long end) {
        manager.startStep(name, event);
        StartUpStep step = manager.getSteps().get(name + event);
        step.startTime = start;
        manager.endStep(name, event);
        step.endTime = end;
        step.duration = end - start;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Clears only the reported flag; the earlier onCreateTime and drawn state stay as they
        // were.
        getTrace(activity.getClass().getName()).getStartUpState().reported = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The scene is set before the frame trace starts, so this screen's frames are counted
        // under its name.
        currentScene = activity.getClass().getName();
        FrameTrace frameTrace = FrameTrace.getInstance();
        frameTrace.setScene(currentScene);
        frameTrace.start();
        frameTrace.watchActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The pause undoes the resume: the activity is unwatched first, then the trace is stopped.
        FrameTrace.getInstance().unwatchActivity(activity);
        FrameTrace.getInstance().stop();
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
