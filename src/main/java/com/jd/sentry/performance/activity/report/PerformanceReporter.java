/*
 * Copies the caller's values so the fixed keys added here never change the caller's map, then
 * sends the copy through the Sentry config's activity strategy.
 */
package com.jd.sentry.performance.activity.report;

import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.block.filter.TimeUtil;
import com.jd.sentry.util.SessionUtil;

import java.util.HashMap;

/**
 * Sends one activity measurement (type 1 start-up, 2 single frame, 3 fps) under its scene.
 */
public class PerformanceReporter {

    public static void report(int type, String scene, HashMap<String, String> values) {
        HashMap<String, String> data = new HashMap<>(values);
        // The fixed keys are put after the copy, so a caller value under sessionId, typeId, chId,
        // type, scene or occurTime is overwritten.
        data.put("sessionId", SessionUtil.getSessionId());
        data.put("typeId", Configuration.MODULE_ACTIVITY);
        data.put("chId", Configuration.ITEM_ACTIVITY);
        data.put("type", String.valueOf(type));
        data.put("scene", scene);
        data.put("occurTime", TimeUtil.getCurrentTime());
        Sentry.getSentryConfig().getActivityStrategy().report(data);
    }
}
