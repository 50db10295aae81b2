package com.jd.chappie.patch;

import android.content.SharedPreferences;

import com.jd.chappie.server.UploadCallback;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Completes a resend of queued events. A successful upload deletes the queue entry for its key,
 * while a failure leaves it in place for the next resendCachedEvents call.
 */
final class CachedEventCallback implements UploadCallback {
    private String key;
    private String events;
    /**
     * The reporter preferences the entry was read from.
     */
    private SharedPreferences preferences;

    CachedEventCallback(SharedPreferences preferences, String key, String events) {
        this.preferences = preferences;
        this.key = key;
        this.events = events;
    }

    @Override
    public void onSuccess() {
        this.preferences.edit().remove(this.key).apply();
        TinkerLog.d("Chappie.EventReporter", "reportCachedEvents success, remove it, key:" + this.key + ", events:" + this.events);
    }

    @Override
    public void onFailure() {
        TinkerLog.d("Chappie.EventReporter", "reportCachedEvents fail");
    }
}
