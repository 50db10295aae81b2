// Stands in for the upgrade check service com.weltetia.sdk.jdupgrade.JDUpgrade (not served; plain
// stand-in): there is never a newer version, so a check finds nothing to upgrade.
package com.weltetia.sdk.jdupgrade;

import android.app.Application;
import android.util.Log;

public class JDUpgrade {

    private static Application application;

    public static void init(Application app, String appId, String secret) {
        application = app;
    }

    public static void check(boolean silent) {
        Log.i("JDUpgrade", "no upgrade available");
    }
}
