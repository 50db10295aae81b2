/*
 * Builds the device statistics query string and the device id ("uuid") that the network layer
 * attaches to reports. getParamStringNoUuid assembles app version, build, brand, model, OS version
 * and screen size once and caches the result. getParamString keeps a second copy, which gains
 * "&uuid=" once a valid id is known. The id comes from the telephony device id and the MAC
 * address; the MAC arrives through a listener that buildDeviceUuid waits on. The id is persisted
 * in shared preferences so that getCachedUuid can load it later. All caches are static fields that
 * live for the process.
 */
package com.jd.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.jd.pingou.PGApp;
import com.weltetia.common.utils.MacAddressListener;
import com.weltetia.common.utils.SharedPreferencesUtil;
import com.weltetia.common.utils.TelephoneUtils;
import com.weltetia.jdsdk.JdSdk;
import com.weltetia.sdk.utils.PackageInfoUtil;

public class DeviceInfo {
    
    public static String getReportString(boolean isFirst, boolean isOpen) {
        String curStr = null;
        // Uses the string with the uuid when this is the first report or a valid uuid is stored.
        // Otherwise it uses the uuid-free string.
        if (isFirst || getCachedUuid() != null) {
            curStr = getParamString();
            String uuid = getCachedUuid();
            // The contains check stops the uuid from being appended twice. The extended string is
            // then cached, so later calls get it directly from getParamString.
            if (!curStr.contains("uuid") && !TextUtils.isEmpty(uuid)) {
                curStr += ("&uuid=" + uuid);
                cacheParamString(curStr);
            }
        } else {
            curStr = getParamStringNoUuid();
        }        
        StringBuffer builder = new StringBuffer();
        builder.append(curStr);
        
        String area = "";
        // When isOpen is true, an area field is appended after any -1 in it becomes 0. Area starts
        // empty here, so the field carries no value.
        if (area != null && isOpen ) {
            area = area.replace("-1","0");
            builder.append("&area=").append(area);
        }
        LogUtils.debug("Temp", "getReportString() -->> " + builder.toString());
        
        return builder.toString();        
    } 
    
    private static String cachedParams;
    /**
     * Returns the cached string if it is set. Otherwise it seeds the cache from the uuid-free
     * string, which getReportString may extend later.
     */
    private static String getParamString() {
        String param = null;
        if (!TextUtils.isEmpty(cachedParams)) {
            param = cachedParams;
            LogUtils.debug("Temp", "getParamStr() -->> " + param);
            return param;
        }        
        StringBuffer buffer = new StringBuffer();
        buffer.append(getParamStringNoUuid());
        cachedParams = buffer.toString();
        param = cachedParams;
        LogUtils.debug("Temp", "getParamStr() create -->> " + param);
        
        return param;
    }
    /**
     * Ignores empty input, so a cached string that is set is never cleared.
     */
    private static void cacheParamString(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            cachedParams = paramString;
        }
    }
    
    private static String cachedParamsNoUuid;
    /**
     * Built once per process. Version, brand and OS version are cut to 12 characters and model to
     * 25, and only then are spaces stripped, so the stored value can end up shorter than the
     * limit.
     */
    private static String getParamStringNoUuid() {
        String param = null;
        if (!TextUtils.isEmpty(cachedParamsNoUuid)) {
            param = cachedParamsNoUuid;
            LogUtils.debug("Temp", "getParamStrWithOutDeviceUUID() -->> " + param);
            return param;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("&clientVersion=").append(truncate(PackageInfoUtil.getVersionName(PGApp.getInstance()), 12));
        buffer.append("&build=").append(String.valueOf(PackageInfoUtil.getVersionCode(PGApp.getInstance())));

        // Device brand and model
        try {
            // Spaces are removed after truncation: a model "Pixel 7 Pro" becomes "Pixel7Pro".
            String brand = truncate(android.os.Build.MANUFACTURER, 12).replaceAll(" ", "");
            buffer.append("&d_brand=").append(brand);
            String model = truncate(android.os.Build.MODEL, 25).replaceAll(" ", "");
            buffer.append("&d_model=").append(model);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Android OS version
        try {
            String osVersion = truncate(android.os.Build.VERSION.RELEASE, 12);
            // An empty OS version leaves the field out entirely instead of sending an empty value.
            if (!TextUtils.isEmpty(osVersion))
                buffer.append("&osVersion=").append(osVersion.replaceAll(" ", ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Screen size
        WindowManager windowManager = (WindowManager) JdSdk.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Height comes first, for example "2400*1080".
        buffer.append("&screen=").append(display.getHeight() + "*" + display.getWidth());

        cachedParamsNoUuid = buffer.toString();
        param = cachedParamsNoUuid;

        return param;
    }

    /**
     * Returns the first length characters, or the whole string when it is shorter. Null becomes
     * "", so callers can chain replaceAll without a null check.
     */
    private static String truncate(String string, int length) {
        try{
            if (string != null && string.length() > length) {
                return string.substring(0, length);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return string != null ? string : "";
    }

    private static String cachedUuid;
    private static String macAddress;
    private static boolean macReady;
    /**
     * Its monitor is the listener object itself, the same object buildDeviceUuid waits on. Setting
     * macReady and calling notifyAll therefore wakes that waiter.
     */
    private static MacAddressListener macListener = new MacAddressListener() {

        @Override
        public void setMacAddress(String address) {
            synchronized (this) {
                macAddress = address;
                macReady = true;
                this.notifyAll();
            }
        }
    };

    /**
     * Prefers the stored id. Otherwise it builds one and persists it only if it is valid, but it
     * returns the built id either way. The method is synchronized, so only one thread builds at a
     * time.
     */
    public synchronized static String getUuid() {
        String uuid;
        uuid = getCachedUuid();
        if (uuid == null) {
            uuid = buildDeviceUuid(JdSdk.getInstance().getApplicationContext());
            if (isValidUuid(uuid)) {
                try {
                    SharedPreferencesUtil.getSharedPreferences().edit().putString("uuid", uuid).commit();
                } catch (Exception tx) {
                    tx.printStackTrace();
                }
            }
        }

        return uuid;
    }
    /**
     * Produces "deviceId-mac". Dashes are removed from the device id, and dashes, dots and colons
     * from the MAC: device id "12-34" with MAC "aa:bb" gives "1234-aabb". Either part may be
     * empty, which leaves a bare side of the dash.
     */
    public static String buildDeviceUuid(Context context) {
        String deviceId = "";
        String mac = "";
        StringBuilder builder = new StringBuilder();

        deviceId = TelephoneUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = deviceId.trim().replaceAll("-", "");
        }

        // The first call requests the MAC and blocks until the listener reports it. The macReady
        // check skips the wait when the listener answered before this thread got here.
        if (macAddress == null) {
            TelephoneUtils.getLocalMacAddress(macListener, context);

            synchronized (macListener) {
                try {
                    if (!macReady) {
                        macListener.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (macAddress == null) {
                mac = "";
            } else {
                mac = macAddress;
            }
        } else {
            mac = macAddress;
        }
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.trim().replaceAll("-|\\.|:", "");
        }
        if (!TextUtils.isEmpty(deviceId))
            builder.append(deviceId);
        builder.append("-");
        if (!TextUtils.isEmpty(mac))
            builder.append(mac);
        return builder.toString();
    }
    /**
     * Uses the in-memory id when it is valid. Otherwise it loads the stored id and keeps it only
     * if it is valid, returning null when neither is.
     */
    private static String getCachedUuid() {
        String uuid = null;
        if (!TextUtils.isEmpty(cachedUuid) && isValidUuid(cachedUuid)) {
            uuid = cachedUuid;
        } else {
            String tmpUuid = SharedPreferencesUtil.getSharedPreferences().getString("uuid", null);
            if (isValidUuid(tmpUuid)) {
                cachedUuid = tmpUuid;
                uuid = cachedUuid;
            }
        }
        return uuid;
    }
    /**
     * Valid means at least two dash-separated parts, with the first two non-empty. "1234-aabb"
     * passes; "1234-" splits into one part and fails, and "-aabb" has an empty first part and
     * fails.
     */
    static private boolean isValidUuid(String uuid) {
        boolean validate = false;
        if (!TextUtils.isEmpty(uuid)) {
            String[] values = uuid.split("-");
            if (values.length > 1) {
                if (!TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1])) {
                    validate = true;
                }
            }
        }
        return validate;
    }
}
