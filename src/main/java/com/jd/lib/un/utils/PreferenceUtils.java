package com.jd.lib.un.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static SharedPreferences preferences;

    /**
     * Get the shared preferences associated with this module (Context).
     *
     * @param context reference to the Context of this module
     * @return preferences reference to the SharedPreferences object associated
     * with this module
     */
    public static synchronized SharedPreferences getPreferences(Context context) {
        // The instance is created once, on the first call. The Context passed then is kept and
        // later Contexts are ignored. Synchronization ensures concurrent first calls build only
        // one instance.
        if (preferences == null) {
            preferences = new PreferencesImpl(context,
                    "jdAndroidClient",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }
    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk asynchronously, with no result
        // reported.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }
}
