/*
 * A process-wide singleton that opens the captcha page for a registration session, with the same
 * outcome handling as VerifyManager.
 */
package com.jd.push;

import android.app.Activity;

import com.jd.pingou.R;
import com.jd.verify.common.VerifyNotifyListener;

/**
 * Slider verification of the registration: shows the slider page (string verify_slider_url) of a
 * session id; see CaptchaVerifier for how the page reports.
 */
public class VerifyHelper {
    private static VerifyHelper instance;
    private boolean debugMode;
    private boolean transparent;
    /**
     * On by default, and passed to CaptchaVerifier as its loading flag.
     */
    private boolean showLoading = true;

    public static synchronized VerifyHelper getInstance() {
        if (instance == null) {
            instance = new VerifyHelper();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void init(String sid, Activity activity, String uuid, WebExtendedListener listener,
                     VerifyNotifyListener notifyListener) {
        // A missing or finishing activity ends the call quietly; the listener is not told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The page URL comes from the app's string resource. Outcomes go through
        // VerifyManager.sliderOutcome, so the listener gets the same callbacks as in SMS login.
        CaptchaVerifier.open(activity, activity.getString(R.string.verify_slider_url), sid, uuid, listener,
                notifyListener, showLoading, VerifyManager.sliderOutcome(listener));
    }
}
