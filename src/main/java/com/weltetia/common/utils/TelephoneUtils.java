/*
 * Reads device and network identifiers for the application: telephony values through
 * TelephonyManager after a phone-state permission check, the Wi-Fi MAC from WifiInfo or from the
 * wlan0 network interface, and manifest meta-data. Each getter swallows its failures and returns
 * an empty string or whatever value it already held, so callers get "" or null instead of an
 * exception. The no-argument overloads take their Context from the JdSdk application.
 * getLocalMacAddress builds on getMacAddressStr, which in turn can call getWifiMacAddressOver23,
 * and it hands its result to a MacAddressListener asynchronously.
 */
package com.weltetia.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.weltetia.jdsdk.JdSdk;
import com.weltetia.sdk.oklog.OKLog;
import com.weltetia.sdk.permission.PermissionHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class TelephoneUtils {
    private static final String TAG = TelephoneUtils.class.getSimpleName();

    /**
     * Compared with the WifiInfo MAC in getMacAddressStr; a match sends the lookup to
     * getWifiMacAddressOver23 instead.
     */
    static final String SDK_23_WIFI_MAC = "02:00:00:00:00:00";
    /**
     * Android 6.0及以上获取wifi mac
     */
    public static String getWifiMacAddressOver23() {
        // Stays "" when no interface is named wlan0 or when enumeration throws, since the catch
        // below is empty.
        String reStr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macAddressBytes = networkInterface.getHardwareAddress();
                    if (macAddressBytes == null) {
                        return "";
                    }
                    StringBuilder macAddress = new StringBuilder();
                    for (byte address : macAddressBytes) {
                        // Each byte becomes two lowercase hex digits plus a colon, and Formatter
                        // treats negative bytes as unsigned. So {0x0a, (byte)0xff} gives "0a:ff:",
                        // and removing the trailing colon next leaves "0a:ff".
                        macAddress.append(String.format("%02x:", address));
                    }
                    // Guards a zero-length hardware address, where deleting the last character
                    // would throw.
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }

                    reStr = macAddress.toString();
                    break;
                }
            }
        } catch (Exception ex) {
        }

        return reStr;
    }

    public static String getDeviceId() {
        return getDeviceId(JdSdk.getInstance().getApplication());
    }

    @SuppressLint({"MissingPermission"})
    public static String getDeviceId(Context context) {

        // Without the permission, the telephony call is skipped and "" is returned, rather than
        // relying on the catch below to absorb a SecurityException.
        if (!PermissionHelper.hasGrantedPhoneState()) {
            return "";
        }

        String ret = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // May still be null if the manager reports no ID; any Throwable leaves ret as "".
            ret = tm.getDeviceId();
        } catch (Throwable e) {
        }
        return ret;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(Context context) {

        if (!PermissionHelper.hasGrantedPhoneState()) {
            return "";
        }

        String ret = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            ret = tm.getSimSerialNumber();
        } catch (Throwable e) {
        }
        return ret;
    }

    @SuppressLint("HardwareIds")
    public static String getIMSI() {

        if (!PermissionHelper.hasGrantedPhoneState()) {
            return "";
        }

        String ret = "";
        try {
            // Uses the JdSdk application as Context, unlike the other two telephony getters, which
            // take one as an argument.
            TelephonyManager telephonyManager = (TelephonyManager) JdSdk.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            ret = telephonyManager.getSubscriberId();
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 返回mac地址
     */
    public static synchronized void getLocalMacAddress(final MacAddressListener listener) {
        getLocalMacAddress(listener, JdSdk.getInstance().getApplication());
    }


    public static String getMacAddressStr(Context context) {
        String macAddress = "";
        try {
            // Thrown only to reach the catch below, which logs it and returns "".
            if (context == null) {
                throw new NullPointerException("getMacAddressStr(), context is null");
            }

            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null == wifiMgr) {
                throw new IllegalStateException("Can't get WifiManager.");
            }

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();

            // On Android 6.0 and later, the interface read always replaces the WifiInfo value; on
            // older versions it does so only when WifiInfo returned the placeholder. If WifiInfo
            // gives null on an older version, equals throws and the catch returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || macAddress.equals(SDK_23_WIFI_MAC)){
                macAddress = getWifiMacAddressOver23();
            }
        } catch (Exception ex) {
            OKLog.e(TAG, ex);
        }

        return macAddress;
    }

    /**
     * The class-level lock covers only the synchronous part. The lookup thread runs after this
     * method has returned, and the listener is invoked from that thread.
     */
    public static synchronized void getLocalMacAddress(final MacAddressListener listener, final Context context) {

        try {
            if (OKLog.D) {
                OKLog.d(TAG, "getMacAddress() -->> ");
            }

            String macAddress = getMacAddressStr(context);
            if (OKLog.D) {
                OKLog.d(TAG, "getMacAddress()--->" + macAddress);
            }
            final Object waiter = new Object();
            new Thread() {
                public void run() {
                    if (OKLog.D) {
                        OKLog.d(TAG, "run() -->> ");
                    }

                    if (OKLog.D) {
                        OKLog.d(TAG, "run() setWifiEnabled -->> true");
                    }

                    String macAddress = "";
                    int count = 0;

                    // Retry up to 5 times, waiting 500 ms between attempts
                    while ((macAddress = getMacAddressStr(context)) == null && count < 5) {
                        // Only a null result is retried. If every call returns null,
                        // getMacAddressStr runs 6 times with 5 waits of 500 ms, about 2.5 s in
                        // total, and then null reaches the listener.
                        count++;

                        synchronized (waiter) {
                            try {
                                if (OKLog.D) {
                                    OKLog.d(TAG, "getMacAddress() wait start 500 -->> ");
                                }
                                // The waiter is local and never notified, so each wait lasts the
                                // full timeout unless the thread is interrupted. An interrupt is
                                // logged and the loop continues.
                                waiter.wait(500);
                                if (OKLog.D) {
                                    OKLog.d(TAG, "getMacAddress() wait end 500 -->> ");
                                }
                            } catch (InterruptedException ie) {
                                OKLog.e(TAG, ie);
                            }
                        }
                    }

                    if (OKLog.D) {
                        OKLog.d(TAG, "run() setWifiEnabled -->> false");
                    }

                    if (OKLog.D) {
                        OKLog.d(TAG, "getMacAddress() macAddress with open -->> " + macAddress);
                    }
                    listener.setMacAddress(macAddress);
                }
            }.start();
        } catch (Exception ex) {
            // Reached only if the synchronous part throws, for example when the thread cannot be
            // started; the listener then receives null.
            listener.setMacAddress(null);
            OKLog.e(TAG, ex);
        }
    }


    public static String readMetaDataFromApplication(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for an absent key. A missing meta-data bundle makes
            // this line throw instead, and the method returns "".
            value = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
