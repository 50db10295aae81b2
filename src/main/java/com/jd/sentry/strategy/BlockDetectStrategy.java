/*
 * Tracks whether one reporting module is on and what settings it has, keyed by typeId and chId.
 * onStrategy parses the server reply, passes the param object to applyParam for subclasses, and
 * then sets enabled. report forwards records to JdBaseReporter together with SDK_VERSION, but only
 * while enabled.
 */
package com.jd.sentry.strategy;

import android.text.TextUtils;

import com.jd.amon.sdk.JdBaseReporter;
import com.jd.push.StrategyResponse;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One monitoring module (typeId/chId): the strategy server switches it on ("ret" = "1") and
 * may give its settings in "param"; while off, its records are dropped.
 */
public class BlockDetectStrategy {

    public static final String SDK_VERSION = "1.6.3";

    private final String typeId;
    private final String chId;
    /**
     * Volatile, so a report made on another thread sees the latest onStrategy result; it stays
     * false until the first reply arrives.
     */
    private volatile boolean enabled;

    public BlockDetectStrategy(String typeId, String chId) {
        this.typeId = typeId;
        this.chId = chId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getChId() {
        return chId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onStrategy(StrategyResponse response) {
        JSONObject param = null;
        if (response != null && !TextUtils.isEmpty(response.param)) {
            try {
                param = new JSONObject(response.param);
            } catch (Exception ignored) {
            }
        }
        // An empty or unparsable param still reaches applyParam as an empty object, so subclasses
        // never get null. Settings are applied before enabled can turn on.
        applyParam(param == null ? new JSONObject() : param);
        // A null response, or any ret other than "1", switches the module off.
        enabled = response != null && "1".equals(response.ret);
    }

    /**
     * Reads the module's settings; the base module has none.
     */
    protected void applyParam(JSONObject param) {
    }

    public void report(Map<String, ?> data) {
        if (data != null) {
            report(Collections.singletonList(data));
        }
    }

    public void report(List<? extends Map<String, ?>> data) {
        if (enabled && data != null && !data.isEmpty()) {
            JdBaseReporter.Holder.getInstance().report(data, SDK_VERSION, typeId, chId);
        }
    }
}
