/*
 * Returns the security module's token for the given context, which is sent as the device finger
 * with login requests.
 */
package com.jd.push;

import android.content.Context;

import com.jd.sec.SecurityManager;

/**
 * The device finger sent with login requests: the token of the security module.
 */
public class DeviceFingerUtils {

    public static String getDeviceFinger(Context context) {
        return SecurityManager.getInstance(context).getToken();
    }
}
