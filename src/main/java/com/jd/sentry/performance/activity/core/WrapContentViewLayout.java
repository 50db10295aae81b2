/*
 * Built in place of a screen's content, so every draw of its children passes through dispatchDraw
 * here. Each draw records the activity's layout-root draw and gives the trace manager a chance to
 * report start-up. While the monitor switch is on, it also feeds the draw's duration to the
 * single-frame trace.
 */
package com.jd.sentry.performance.activity.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jd.sentry.monitor.MonitorSwitch;
import com.jd.sentry.performance.activity.core.trace.SingleFrameTrace;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

/**
 * Root of every screen's content: marks the first draw for the activity trace and times each
 * draw of the content as a single frame.
 */
public class WrapContentViewLayout extends FrameLayout {

    private final String activityName;

    public WrapContentViewLayout(Context context, String activityName) {
        super(context);
        this.activityName = activityName;
    }

    /**
     * Inflates the layout into a wrapper and sets that as the activity's content view; it uses
     * setContentView(View), since screens route setContentView(int) back here.
     */
    public static void wrapContentView(Activity activity, int layoutResId) {
        WrapContentViewLayout root = new WrapContentViewLayout(activity, activity.getClass().getName());
        // attachToRoot true puts the inflated views straight into the wrapper, using the wrapper's
        // layout params.
        LayoutInflater.from(activity).inflate(layoutResId, root, true);
        activity.setContentView(root);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The start time is taken before super, so the measure covers only the children's drawing;
        // for example, a start of 5000 and an end of 5016 record 16 ms.
        long start = SystemClock.uptimeMillis();
        super.dispatchDraw(canvas);
        // Runs on every draw; reportStartUp itself sends only once per recorded onCreate.
        StartUpTrace.recordActivityLayoutRootDispatcherDraw(activityName);
        ActivityTraceManager.getInstance().reportStartUp(activityName);
        if (MonitorSwitch.getInstance().isEnabled()) {
            SingleFrameTrace.getInstance().recordFrameTime((int) (SystemClock.uptimeMillis() - start));
        }
    }
}
