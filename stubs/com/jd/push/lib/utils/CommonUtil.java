// Stand-in for the mixed-push SDK (com.jd.push.lib.utils.CommonUtil): the device token of each
// push channel, as delivered to the receiver, kept in the SDK's preferences.
package com.jd.push.lib.utils;

import android.content.Context;

public class CommonUtil {

    private static final String PREFS = "mixpush";

    public static String getToken(Context context, int deviceModel) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token_" + deviceModel, "");
    }

    public static void saveToken(Context context, int deviceModel, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token_" + deviceModel, token).apply();
    }
}
