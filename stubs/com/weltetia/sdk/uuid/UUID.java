// Stand-in for the maker's device-id SDK (com.weltetia.sdk.uuid.UUID): a random id made once per
// install and kept in the app's shared preferences.
package com.weltetia.sdk.uuid;

import android.content.Context;
import android.content.SharedPreferences;

public class UUID {
    private static final String PREFS = "device_uuid";
    private static final String KEY = "uuid";

    public static synchronized String readDeviceUUIDBySync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY, null);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
