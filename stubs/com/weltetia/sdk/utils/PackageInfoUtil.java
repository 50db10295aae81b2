// Stands in for the maker's utility com.weltetia.sdk.utils.PackageInfoUtil (not served): version
// name and code of the app's own package.
package com.weltetia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageInfoUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
