/*
 * Starts the security SDK with the channel values, the device code and the login pin, then sends a
 * one-time FireEye activation report. The fireEyeReported flag gates reportEvent: events are
 * dropped until the report has answered, or until a stored preference shows it succeeded on an
 * earlier start.
 */
package com.jd.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.pingou.PGApp;
import com.jd.stat.security.SecurityInit;
import com.jd.stat.security.TrackBaseData;
import com.jd.stat.security.fireeye.FireEye;
import com.jd.stat.security.fireeye.FireEyeCallback;
import com.weltetia.sdk.uuid.UUID;

import org.json.JSONObject;

public class SecurityReporter {

    private static boolean fireEyeReported = false;

    public static void init() {
        TrackBaseData trackBaseData = new TrackBaseData.TrackBaseDataBuilder()
                .unionId(ChannelUtil.getUnionId())
                .subunionId(ChannelUtil.getSubunionId())
                .partner(ChannelUtil.getPartner())
                .deviceCode(UUID.readDeviceUUIDBySync(PGApp.getInstance()))
                .useRemoteConfig(false)
                .pin(LoginSdkManager.getLoginHelper().getPin())
                .build();
        SecurityInit.init(PGApp.getInstance(), trackBaseData, false, false);
        reportFireEyeOnce();
    }

    private static void reportFireEyeOnce() {
        final SharedPreferences prefs = PGApp.getInstance().getSharedPreferences("pg_global", Context.MODE_PRIVATE);
        // A stored success skips the report on every later start. Failures are not stored, so the
        // next start tries again.
        if (prefs.getBoolean("fire_eye_reported", false)) {
            fireEyeReported = true;
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("devicecode", UUID.readDeviceUUIDBySync(PGApp.getInstance()));
            params.put("appkey", "YOUR_FIRE_EYE_APP_KEY");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        FireEye.reportLingLi(params, new FireEyeCallback() {
            @Override
            public void onSuccess() {
                prefs.edit().putBoolean("fire_eye_reported", true).apply();
                fireEyeReported = true;
                // The event is sent right after the report answers, whether it succeeded or
                // failed.
                reportEvent("1001");
            }

            @Override
            public void onFail() {
                // A failure still opens the gate for this process, so later events are not held
                // back.
                fireEyeReported = true;
                reportEvent("1001");
            }
        });
    }

    public static void reportEvent(String eventId) {
        // Calls made before the activation report has answered are dropped, not queued.
        if (fireEyeReported)
            FireEye.reportEvent(eventId, "YOUR_FIRE_EYE_APP_KEY", "", null);
    }
}
