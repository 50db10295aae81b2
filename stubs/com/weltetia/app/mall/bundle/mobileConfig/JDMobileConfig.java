/*
 * Stand-in for the remote configuration SDK (JDMobileConfig). It keeps no server connection: the
 * configs it answers are the ones held in memory, none until the SDK would have fetched them.
 */
package com.weltetia.app.mall.bundle.mobileConfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JDMobileConfig {
    private static final JDMobileConfig INSTANCE = new JDMobileConfig();
    private final Map<String, Map<String, String>> configs = new HashMap<>();
    private Builder builder;

    public static JDMobileConfig getInstance() {
        return INSTANCE;
    }

    public void init(Builder builder) {
        this.builder = builder;
    }

    /** The key/value pairs of one config of a namespace, or null when there are none. */
    public Map<String, String> getConfigs(String space, String config) {
        return configs.get(space + "/" + config);
    }

    public static class Builder {
        final Context context;
        String appId;
        boolean useBetaHost;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setIsUseBetaHost(boolean useBetaHost) {
            this.useBetaHost = useBetaHost;
            return this;
        }
    }
}
