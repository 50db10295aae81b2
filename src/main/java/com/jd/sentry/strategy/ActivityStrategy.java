/*
 * Block-detect strategy for the activity module; its performance settings are built from its
 * configuration parameters.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.activity.core.ActivityPerfContext;

import org.json.JSONObject;

public class ActivityStrategy extends BlockDetectStrategy {

    private ActivityPerfContext perfContext = new ActivityPerfContext();

    public ActivityStrategy() {
        super(Configuration.MODULE_ACTIVITY, Configuration.ITEM_ACTIVITY);
    }

    public ActivityPerfContext getPerfContext() {
        return perfContext;
    }

    @Override
    protected void applyParam(JSONObject param) {
        // Each parameter set replaces the whole context, so getPerfContext returns a default
        // context until applyParam has run.
        perfContext = ActivityPerfContext.from(param);
    }
}
