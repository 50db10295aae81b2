/*
 * Reads the host app's versionCode from the package manager, using the application that Sentry
 * keeps.
 */
package com.jd.sentry.util;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.jd.sentry.Sentry;

public class AppVersionUtils {

    /**
     * The app's versionCode, -1 when it cannot be read.
     */
    public static int getVersionCode() {
        try {
            Application app = Sentry.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // Any exception during the lookup, not only a missing package, gives -1.
            return -1;
        }
    }
}
