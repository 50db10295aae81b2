package com.jd.chappie.patch;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.chappie.server.UploadCallback;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Handles the upload result of a "downloaded" event. Only failure has an effect: it queues the
 * event in the reporter preferences under its data version so resendCachedEvents sends it later.
 */
final class DownloadedEventCallback implements UploadCallback {
    private int dataVersion;

    DownloadedEventCallback(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    @Override
    public void onSuccess() {
        TinkerLog.d("Chappie.EventReporter", "upload downloaded event succ");
    }

    @Override
    public void onFailure() {
        TinkerLog.e("Chappie.EventReporter", "upload downloaded event fail");
        SharedPreferences prefs = BackgroundListener.getReporterPrefs();
        if (prefs != null) {
            // The key is the data version as a decimal string. An existing list is extended, so
            // "installed" becomes "installed,downloaded".
            String eventString = prefs.getString(String.valueOf(this.dataVersion), "");
            if (TextUtils.isEmpty(eventString)) {
                prefs.edit().putString(String.valueOf(this.dataVersion), "downloaded").apply();
            } else {
                StringBuilder sb = new StringBuilder(eventString);
                sb.append(",").append("downloaded");
                prefs.edit().putString(String.valueOf(this.dataVersion), sb.toString()).apply();
            }
        }
    }
}
