/*
 * Static accessors for one private SharedPreferences file of the application that Sentry holds.
 */
package com.jd.sentry.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.sentry.Sentry;

/**
 * The SDK's own preference file.
 */
public class SentryPreferences {

    private static final String NAME = "jd_sentry_preferences";

    /**
     * The file is looked up on every call, so Sentry.getApplication() must already be set before
     * any accessor is used.
     */
    private static SharedPreferences prefs() {
        return Sentry.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk asynchronously, so a failure to persist is not reported; reads in
        // the same process see the new value at once.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
