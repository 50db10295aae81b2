package com.jd.chappie.patch;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.chappie.server.UploadCallback;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Handles the upload result of an "installed" event. Only failure has an effect: it queues the
 * event in the reporter preferences under its data version so resendCachedEvents sends it later.
 */
final class InstalledEventCallback implements UploadCallback {
    private int dataVersion;

    InstalledEventCallback(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    @Override
    public void onSuccess() {
        TinkerLog.d("Chappie.EventReporter", "upload installed event succ");
    }

    @Override
    public void onFailure() {
        TinkerLog.e("Chappie.EventReporter", "upload installed event fail");
        SharedPreferences prefs = BackgroundListener.getReporterPrefs();
        if (prefs != null) {
            // The key is the data version as a decimal string. An existing list is extended, so
            // "downloaded" becomes "downloaded,installed".
            String eventString = prefs.getString(String.valueOf(this.dataVersion), "");
            if (TextUtils.isEmpty(eventString)) {
                prefs.edit().putString(String.valueOf(this.dataVersion), "installed").apply();
            } else {
                StringBuilder sb = new StringBuilder(eventString);
                sb.append(",").append("installed");
                prefs.edit().putString(String.valueOf(this.dataVersion), sb.toString()).apply();
            }
        }
    }
}
