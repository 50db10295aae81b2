/*
 * A singleton gate for opening the slider captcha: verify does nothing until init has run, and
 * again after release. sliderOutcome is shared with VerifyHelper and maps the page's three
 * outcomes onto the listener.
 */
package com.jd.push;

import android.app.Activity;
import android.content.Context;

import com.jd.pingou.R;
import com.jd.verify.common.VerifyNotifyListener;

/**
 * Slider verification of the SMS login: shows the slider page (string verify_slider_url) of a
 * session id; see CaptchaVerifier for how the page reports.
 */
public class VerifyManager {
    private static VerifyManager instance;
    private boolean ready;

    public static synchronized VerifyManager getInstance() {
        if (instance == null) {
            instance = new VerifyManager();
        }
        return instance;
    }

    public void init(boolean debug) {
        ready = true;
    }

    public void release() {
        ready = false;
    }

    public void verify(String sid, Context context, String uuid, final WebExtendedListener listener,
                       VerifyNotifyListener notifyListener) {
        // Also skipped silently for a null context or a finishing Activity; the listener gets no
        // callback.
        if (!ready || context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Unlike VerifyHelper, the loading indicator is always off here.
        CaptchaVerifier.open(context, context.getString(R.string.verify_slider_url), sid, uuid, listener,
                notifyListener, false, sliderOutcome(listener));
    }

    static CaptchaVerifier.Outcome sliderOutcome(final WebExtendedListener listener) {
        // The listener is used inside every callback, so it must not be null.
        return new CaptchaVerifier.Outcome() {
            @Override
            public void passed(String token, String validate) {
                // A pass is reported twice: first the token with its validate value, then a
                // VerifyInfo carrying the token alone.
                listener.onSuccess(new VerifyResult(token, validate));
                listener.onSuccess(new VerifyInfo(token));
            }

            @Override
            public void failed(String message) {
                listener.onFail(message);
            }

            @Override
            public void expired() {
                // An expired session triggers both session callbacks, in this order.
                listener.onInvalidSession();
                listener.invalidSessionId();
            }
        };
    }
}
