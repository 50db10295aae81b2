// Stand-in for the push SDK's ROM check (com.weltetia.jdpush_new.util.RomUtil): the push channel
// of this device, from its manufacturer.
package com.weltetia.jdpush_new.util;

import android.os.Build;

public class RomUtil {

    /** The SDK's own channel. */
    public static final int DEVICE_DEFAULT = 0;
    public static final int DEVICE_XIAOMI = 2;
    public static final int DEVICE_HUAWEI = 6;

    public static int getDevice() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) {
            return DEVICE_HUAWEI;
        }
        if (maker.contains("xiaomi")) {
            return DEVICE_XIAOMI;
        }
        return DEVICE_DEFAULT;
    }
}
