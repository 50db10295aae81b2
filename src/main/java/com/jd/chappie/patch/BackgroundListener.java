/*
 * Reacts to the app going to the background by rolling back the patch and killing every process.
 * Also owns the "chappie_reporter" preferences where failed event uploads are queued. The queue
 * maps a data version, written as a decimal string, to comma-separated event names, such as "7" to
 * "downloaded,installed". resendCachedEvents uploads each entry, and its CachedEventCallback
 * deletes the entry on success.
 */
package com.jd.chappie.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.chappie.server.StatUploader;
import com.jd.chappie.tinker.monitor.BackgroundMonitor;
import com.tencent.tinker.lib.util.TinkerLog;

import java.util.Map;

public class BackgroundListener implements BackgroundMonitor.KillTask.Listener {
    /**
     * Package-private, so only this package can create it, as AppClient.cleanPatch does.
     */
    BackgroundListener() {
    }

    @Override
    public void onBackground() {
        TinkerLog.i("Chappie.AppClient", "app is background now, i can kill quietly");
        try {
            AppClient.rollbackPatch();
            AppClient.killAllProcesses();
        } catch (Throwable e) {
            TinkerLog.printErrStackTrace("Chappie.AppClient", e, "");
        }
    }

    static SharedPreferences getReporterPrefs() {
        return AppClient.getAppContext().getSharedPreferences("chappie_reporter", Context.MODE_PRIVATE);
    }

    public static void resendCachedEvents() {
        SharedPreferences prefs = getReporterPrefs();
        if (prefs != null) {
            Map<String, ?> events = prefs.getAll();
            for (String key : events.keySet()) {
                // Only numeric keys are read as data versions; any other key is skipped.
                if (TextUtils.isDigitsOnly(key)) {
                    int dataVersion = Integer.parseInt(key);
                    String eventString = prefs.getString(key, "");
                    if (!TextUtils.isEmpty(eventString)) {
                        String[] eventNames = eventString.split(",");

                        new StatUploader(eventNames, dataVersion).reportEvents(new CachedEventCallback(prefs, key, eventString));
                    }
                }
            }
        }
    }

    public static void reportInstalled(int dataVersion) {
        new StatUploader("installed", dataVersion).reportEvents(new InstalledEventCallback(dataVersion));
    }
}
