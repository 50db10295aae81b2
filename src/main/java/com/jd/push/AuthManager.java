/*
 * Process-wide singleton holding one on/off flag, created lazily under the class lock; the flag
 * starts false and keeps the last value set.
 */
package com.jd.push;

/**
 * Switch for authorised (partner app) login; LoginActivity turns it on.
 */
public class AuthManager {
    private static AuthManager instance;
    private boolean enabled;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
