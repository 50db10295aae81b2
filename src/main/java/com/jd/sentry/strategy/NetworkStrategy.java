/*
 * Strategy for the network module; it has only the on/off switch.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;

public class NetworkStrategy extends BlockDetectStrategy {

    public NetworkStrategy() {
        super(Configuration.MODULE_NETWORK, Configuration.ITEM_NETWORK);
    }
}
