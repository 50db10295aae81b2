/*
 * Process-wide holder of an enabled flag and a ButtonStyle. getInstance creates it lazily under
 * the class lock and skips locking once it exists.
 */
package com.jd.push;

public class ConfigHolder {

    private boolean enabled;

    private ButtonStyle config;

    private static ConfigHolder instance;

    private ConfigHolder() {

    }

    public static ConfigHolder getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ConfigHolder.class) {
            if (instance == null) {
                instance = new ConfigHolder();
            }
        }

        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ButtonStyle getConfig() {
        return config;
    }
}
