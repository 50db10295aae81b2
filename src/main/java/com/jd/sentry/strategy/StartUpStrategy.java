/*
 * Strategy for the start-up module; it has only the on/off switch.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;

public class StartUpStrategy extends BlockDetectStrategy {

    public StartUpStrategy() {
        super(Configuration.MODULE_START_UP, Configuration.ITEM_START_UP);
    }
}
