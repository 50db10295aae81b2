/*
 * Collects device, app, network and location details and serializes them into one JSON string.
 * getPhoneInfoJson builds the record once: version data from the package manager, the local IPv4
 * address from the interface list or the Wi-Fi manager, the network type, device identifiers and
 * coordinates. It then keeps the JSON in a static field and returns that on later calls. Package
 * lookup, interface enumeration and telephony reads catch their exceptions and yield null instead.
 */
package com.jd.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.jd.pingou.web.entity.PhoneBasicInfo;
import com.weltetia.sdk.utils.devices.DeviceUtil;
import com.weltetia.sdk.utils.devices.NetUtils;
import com.weltetia.sdk.uuid.UUID;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息工具类
 */
public class DeviceInfoHelper {

    /**
     * Holds the JSON from the first call that produced a non-empty result. While it is null or
     * empty the record is rebuilt on every call; after that it is returned unchanged, so network
     * type, IP and coordinates reflect the moment of the first build.
     */
    private static String cachedPhoneInfo;

    /**
     * Passes NetUtils' network type through unchanged, except that UNKNOWN in any letter case is
     * reported as none.
     */
    public static String getNetworkTypeName(Context context) {
        String netType = NetUtils.getNetworkType(context);
        if ("UNKNOWN".equalsIgnoreCase(netType)) {
            netType = "none";
        }
        return netType;
    }

    public static String getPhoneInfoJson(Context context) {
        if (TextUtils.isEmpty(cachedPhoneInfo)) {
            PhoneBasicInfo.PhoneBasicInfoData data = new PhoneBasicInfo.PhoneBasicInfoData();
            data.setAppVersion(getAppVersionName(context));
            data.setAppBuild(getAppVersionCode(context) + "");
            String brand = DeviceUtil.getBrand();
            data.setBrand(brand);
            String localIp = getLocalIp(context);
            data.setIp(localIp);
            String model = DeviceUtil.getModel();
            data.setModel(model);
            String networkTypeName = getNetworkTypeName(context);
            data.setNetworkType(networkTypeName);
            String platform = DeviceUtil.getPlatform();
            data.setSystemName(platform);
            data.setSystemVersion(DeviceUtil.getOsVersion());
            data.setUuid(UUID.readDeviceUUIDBySync(context));
            // Latitude and longitude are whatever the location helper holds at build time, turned
            // into strings by concatenation.
            data.setLat(TencentLocationHelper.getInstance().getLocationData().getLatitude() + "");
            data.setLng(TencentLocationHelper.getInstance().getLocationData().getLongitude() + "");
            // A null pair, returned when the telephony reads throw, leaves simId and imei unset in
            // the record.
            Pair<String, String> simAndImei = getSimAndImei(context);
            if (simAndImei != null) {
                data.setSimId(simAndImei.first);
                data.setImei(simAndImei.second);
            }
            data.setPartner(ChannelUtil.getPartner());
            PhoneBasicInfo phoneBasicInfo = new PhoneBasicInfo();
            phoneBasicInfo.setStatus("0");
            phoneBasicInfo.setMsg("");
            phoneBasicInfo.setData(data);
            cachedPhoneInfo = new JsonConverter().toJson(phoneBasicInfo);
        }
        return cachedPhoneInfo;
    }

    /**
     * 获取当前App版本名称
     * @param context 上下文对象
     * @return 当前版本名称
     */
    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取当前App版本号
     * @param context 上下文对象
     * @return 当前版本号
     */
    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Looks up this app's own package with GET_CONFIGURATIONS; any exception is printed and null
     * is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Returns the IPv4 address for the active connection, or null when nothing is connected or the
     * network type is neither mobile nor Wi-Fi.
     */
    public static String getLocalIp(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // On mobile data the first non-loopback IPv4 address found while walking all
            // interfaces wins, in enumeration order. A SocketException or no match falls through
            // to null.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface element = networkInterfaces.nextElement();
                        Enumeration<InetAddress> inetAddresses = element.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress address = inetAddresses.nextElement();
                            if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                                return address.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi the address arrives packed in an int and is formatted by intToIp.
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = manager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                return intToIp(ipAddress);
            }
        }
        return null;
    }

    /**
     * Prints the low byte first, so 0x0101A8C0 yields 192.168.1.1. The 0xFF mask drops the sign
     * bits the arithmetic shift carries in, so negative ints still format correctly.
     */
    public static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
                + "." + ((ipAddress >> 24) & 0xFF);
    }

    /**
     * Returns the SIM serial as first and the device ID as second, either possibly null; any
     * exception from the telephony service gives a null pair.
     */
    public static Pair<String, String> getSimAndImei(Context context) {
        Pair<String, String> result = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = manager.getSimSerialNumber();
            String imei = manager.getDeviceId();
            result = new Pair<String, String>(iccid, imei);
        } catch (Exception e) {
        }
        return result;
    }
}
