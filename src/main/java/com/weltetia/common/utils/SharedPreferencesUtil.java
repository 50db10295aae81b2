/*
 * Gives static, typed read and write access to one private preferences file, opened lazily on
 * first use through the SDK's application context. Every put and get goes through
 * getSharedPreferences, so the first call of any method needs JdSdk.getInstance() to already
 * supply an application context.
 */
package com.weltetia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetia.jdsdk.JdSdk;

public class SharedPreferencesUtil {
    /**
     * Cached after the first lookup and reused for the rest of the process; null until then.
     */
    private static SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil() {
    }

    private static final String JD_SHARE_PREFERENCE = "jdAndroidClient";

    /**
     * Synchronized so that concurrent first calls open and cache the instance only once.
     */
    public static synchronized SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = JdSdk
                    .getInstance()
                    .getApplicationContext()
                    .getSharedPreferences(JD_SHARE_PREFERENCE,
                            Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public static void putString(String key, String values) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // sees the value but a crash may lose it; the other puts and remove behave the same.
        getSharedPreferences().edit().putString(key, values).apply();
    }

    public static void putInt(String key, int values) {
        getSharedPreferences().edit().putInt(key, values).apply();
    }

    public static void putLong(String key, long values) {
        getSharedPreferences().edit().putLong(key, values).apply();
    }

    public static void putFloat(String key, float values) {
        getSharedPreferences().edit().putFloat(key, values).apply();
    }

    public static void putBoolean(String key, boolean values) {
        getSharedPreferences().edit().putBoolean(key, values).apply();
    }

    public static String getString(String key, String defValues) {
        // Returns defValues when the key is absent; a key stored with another type throws
        // ClassCastException.
        return getSharedPreferences().getString(key, defValues);
    }

    public static int getInt(String key, int defValues) {
        return getSharedPreferences().getInt(key, defValues);
    }

    public static long getLong(String key, long defValues) {
        return getSharedPreferences().getLong(key, defValues);
    }

    public static float getFloat(String key, float defValues) {
        return getSharedPreferences().getFloat(key, defValues);
    }

    public static boolean getBoolean(String key, boolean defValues) {
        return getSharedPreferences().getBoolean(key, defValues);
    }

    public static boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public static void remove(String key) {
        // Removing a key that is not present changes nothing.
        getSharedPreferences().edit().remove(key).apply();
    }
}
