/*
 * Settings are built from a JSON object and afterwards only read through getters. Any missing key
 * falls back to a Configuration default. The frame threshold default is a seconds constant
 * multiplied by 1000, so a constant of N seconds becomes N*1000 ms.
 */
package com.jd.sentry.performance.activity.core;

import com.jd.sentry.Configuration;

import org.json.JSONObject;

/**
 * Activity-monitor settings: frame time summed per FPS report (ms), frames per single-frame
 * report, and the dropped-frame levels.
 */
public class ActivityPerfContext {

    private int frameThreshold = Configuration.DEFAULT_FPS_TIME_SLICE_ALIVE_S * 1000;
    private int counterThreshold = Configuration.DEFAULT_SINGLE_FRAME_MAX_SAMPLE;
    private int frozenThreshold = Configuration.DEFAULT_DROPPED_FROZEN;
    private int highThreshold = Configuration.DEFAULT_DROPPED_HIGH;
    private int middleThreshold = Configuration.DEFAULT_DROPPED_MIDDLE;
    private int normalThreshold = Configuration.DEFAULT_DROPPED_NORMAL;

    /**
     * Each optInt returns the current default when the key is absent or not a number, so an empty
     * object gives an all-default context, and a null param throws a NullPointerException. The
     * JSON keys for the dropped-frame levels are frozen, high, middle and normal, not the field
     * names.
     */
    public static ActivityPerfContext from(JSONObject param) {
        ActivityPerfContext c = new ActivityPerfContext();
        c.frameThreshold = param.optInt("frameThreshold", c.frameThreshold);
        c.counterThreshold = param.optInt("counterThreshold", c.counterThreshold);
        c.frozenThreshold = param.optInt("frozen", c.frozenThreshold);
        c.highThreshold = param.optInt("high", c.highThreshold);
        c.middleThreshold = param.optInt("middle", c.middleThreshold);
        c.normalThreshold = param.optInt("normal", c.normalThreshold);
        return c;
    }

    public int getFrameThreshold() {
        return frameThreshold;
    }

    public int getCounterThreshold() {
        return counterThreshold;
    }

    public int getFrozenThreshold() {
        return frozenThreshold;
    }

    public int getHighThreshold() {
        return highThreshold;
    }

    public int getMiddleThreshold() {
        return middleThreshold;
    }

    public int getNormalThreshold() {
        return normalThreshold;
    }
}
