// Stands in for the maker's utility com.weltetia.sdk.utils.devices.DeviceUtil (not served): the
// device's brand, model, platform and OS version from android.os.Build.
package com.weltetia.sdk.utils.devices;

import android.os.Build;

public class DeviceUtil {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
