/*
 * Answers setting lookups from the application's manifest meta-data. It uses the context from init
 * or, before init, the application that JdSdk holds.
 */
package com.jd.push;

import android.content.Context;

import com.jd.amon.sdk.JdBaseReporter;
import com.weltetia.common.utils.TelephoneUtils;
import com.weltetia.jdsdk.JdSdk;

/**
 * Upload addresses, from the manifest meta-data: the report URL of the base reporter
 * ({@link JdBaseReporter#META_REPORT_URL}) and "com.jd.push.AROUSAL_URL", read through the context
 * of the report module or else the app that {@link JdSdk} holds.
 */
public final class UrlConfig {

    public static final String META_AROUSAL_URL = "com.jd.push.AROUSAL_URL";

    private static Context context;

    public static void init(Context appContext) {
        // Only the application context is kept, so the static field does not keep an Activity
        // alive.
        context = appContext.getApplicationContext();
    }

    public static String getReportUrl() {
        return setting(JdBaseReporter.META_REPORT_URL);
    }

    public static String getArousalUrl() {
        return setting(META_AROUSAL_URL);
    }

    private static String setting(String key) {
        Context app = context != null ? context : JdSdk.getInstance().getApplication();
        // Returns null when neither context is available.
        return app == null ? null : TelephoneUtils.readMetaDataFromApplication(app, key);
    }
}
