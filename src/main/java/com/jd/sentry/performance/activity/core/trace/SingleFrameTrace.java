/*
 * Counts positive single-frame durations and keeps the largest. When the count reaches the
 * configured counter threshold, it reports that maximum under type 2 for the current scene and
 * starts a new window.
 */
package com.jd.sentry.performance.activity.core.trace;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.activity.core.ActivityTraceManager;
import com.jd.sentry.performance.activity.report.PerformanceReporter;
import com.jd.sentry.util.Log;

import java.util.HashMap;

/**
 * SingleFrameTrace for single frame time.
 */
public class SingleFrameTrace {
    public int frameCounter;
    public int maxFrameTime;

    private static SingleFrameTrace instance;

    private SingleFrameTrace() {
    }

    public static synchronized SingleFrameTrace getInstance() {
        if (instance == null) {
            instance = new SingleFrameTrace();
        }
        return instance;
    }

    private int getCounterThreshold() {
        return Sentry.getSentryConfig().getActivityPerfContext().getCounterThreshold();
    }

    /**
     * 单帧时长记录
     *
     * @param time 单帧的时长
     */
    public void recordFrameTime(int time) {
        // Zero or negative durations are logged, and they are neither counted nor compared.
        if (time <= 0) {
            Log.e("SingleFrameTime should not be zero . time is " + time);
        } else {
            frameCounter++;

            if (maxFrameTime < time) {
                maxFrameTime = time;
            }

            Log.d("单帧时长：" + time + " counter=" + frameCounter);

            // The threshold is read on each call. With a threshold of 3, durations 12, 40 and 20
            // report 40 on the third call, then both fields reset to zero.
            if (frameCounter >= getCounterThreshold()) {
                reportMaxFrame(maxFrameTime);
                reset();
            }
        }
    }

    public void reset() {
        frameCounter = 0;
        maxFrameTime = 0;
    }

    public void reportMaxFrame(int maxFrameTime) {
        HashMap<String, String> detailInfo = new HashMap<>();
        detailInfo.put("singleFrame", String.valueOf(maxFrameTime));
        PerformanceReporter.report(2, ActivityTraceManager.getInstance().getCurrentScene(), detailInfo);
    }
}
