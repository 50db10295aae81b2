// Stands in for the risk SDK's reporter com.jd.stat.security.fireeye.FireEye (not served; plain
// stand-in): nothing is sent; each report is written to the log under the tag "FireEye", and the
// activation report answers success.
package com.jd.stat.security.fireeye;

import android.util.Log;

import org.json.JSONObject;

public class FireEye {

    private static final String TAG = "FireEye";

    public static void reportLingLi(JSONObject params, FireEyeCallback callback) {
        Log.i(TAG, "activation " + params);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void reportEvent(String eventId, String appKey, String extra, JSONObject params) {
        Log.i(TAG, "event " + eventId);
    }
}
