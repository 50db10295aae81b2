/*
 * Opens a captcha web page for a session id inside a dialog and turns the page's JavaScript
 * reports into callbacks. showCaptcha checks the enabled flag and the activity, then calls open
 * with an Outcome that maps pass, fail and expire onto the listener. open builds the web view and
 * wraps it in a dialog. It then registers a PageBridge under the bridge name and loads the page
 * with sid and uuid as query parameters. PageBridge posts each report to the main thread, where
 * only the first report dismisses the dialog and reaches the Outcome.
 */
package com.jd.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.jd.pingou.R;
import com.jd.verify.View.ConfirmDialog;
import com.jd.verify.View.ProgressDialog;
import com.jd.verify.View.VerifyCallback;
import com.jd.verify.common.VerifyNotifyListener;
import com.jd.verify.common.VerifyWebView;

/**
 * Shows the captcha page of a session id in a dialog. The page (address: string
 * verify_captcha_url) reports through the JS object "verifyBridge": pass(token, validate),
 * fail(message) or expire(). VerifyManager and VerifyHelper open their slider page the same way.
 */
public class CaptchaVerifier {
    /**
     * Name under which the page finds the bridge object; the page script must call it by exactly
     * this name.
     */
    static final String BRIDGE_NAME = "verifyBridge";
    private static CaptchaVerifier instance;
    /**
     * When false, showCaptcha returns at once; starts as true.
     */
    private boolean enabled = true;

    /**
     * Lazily created singleton; the lock makes concurrent first calls share one instance.
     */
    public static synchronized CaptchaVerifier getInstance() {
        if (instance == null) {
            instance = new CaptchaVerifier();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showCaptcha(String sid, Activity activity, String uuid, final WebExtendedListener listener,
                            VerifyNotifyListener notifyListener) {
        // Returns without any callback when disabled or when the activity is null or finishing, so
        // the listener hears nothing in those cases.
        if (!enabled || activity == null || activity.isFinishing()) {
            return;
        }
        open(activity, activity.getString(R.string.verify_captcha_url), sid, uuid, listener, notifyListener,
                false, new Outcome() {
                    @Override
                    public void passed(String token, String validate) {
                        listener.onSuccess(new CaptchaResult(token));
                    }

                    @Override
                    public void failed(String message) {
                        listener.onMessage(message);
                        // A page failure delivers the page's message first, then failure code 1.
                        listener.onFailure(1);
                    }

                    @Override
                    public void expired() {
                        // Expiry becomes onRetry, leaving it to the listener to ask for a new
                        // captcha.
                        listener.onRetry();
                    }
                });
    }

    /**
     * Internal form of the three page reports, so that open can serve callers whose listeners have
     * different methods.
     */
    interface Outcome {
        void passed(String token, String validate);

        void failed(String message);

        void expired();
    }

    /**
     * The page's way back: the first report closes the dialog and is handed on, on the main thread.
     */
    public static class PageBridge {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Dialog dialog;
        private final Outcome outcome;
        /**
         * Set by the first report inside the posted runnable, so later reports are dropped; it is
         * only touched on the main thread and needs no lock.
         */
        private boolean done;

        PageBridge(Dialog dialog, Outcome outcome) {
            this.dialog = dialog;
            this.outcome = outcome;
        }

        @JavascriptInterface
        public void pass(String token, String validate) {
            // Kind codes passed to report: 0 passed, 1 failed, 2 expired.
            report(0, token, validate);
        }

        @JavascriptInterface
        public void fail(String message) {
            report(1, message, null);
        }

        @JavascriptInterface
        public void expire() {
            report(2, null, null);
        }

        private void report(final int kind, final String value, final String validate) {
            // JavaScript interface methods are called on a background thread, so the work is
            // posted to the main looper before the dialog is touched.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    done = true;
                    // The dialog is dismissed before the outcome runs, so a listener that opens a
                    // new captcha starts with this one closed.
                    dialog.dismiss();
                    if (kind == 0) {
                        outcome.passed(value, validate);
                    } else if (kind == 1) {
                        outcome.failed(value);
                    } else {
                        outcome.expired();
                    }
                }
            });
        }
    }

    static void open(Context context, String pageUrl, String sid, String uuid, BaseCallback callback,
                     VerifyNotifyListener notifyListener, boolean showLoading, Outcome outcome) {
        final ProgressDialog progress = new ProgressDialog(context);
        // A one-element array lets the cancel callback, built before the dialog exists, reach the
        // dialog assigned below; it must be filled before the view can call cancel.
        final Dialog[] holder = new Dialog[1];
        VerifyWebView webView = new VerifyWebView(context, new VerifyCallback() {
            @Override
            public void cancel() {
                holder[0].dismiss();
            }
        }, progress);
        webView.setCallBack(callback);
        webView.setNotifyListener(notifyListener);
        holder[0] = new ConfirmDialog(context, webView);
        // The bridge is added before loadUrl so that the page finds it on its first load.
        webView.addJavascriptInterface(new PageBridge(holder[0], outcome), BRIDGE_NAME);
        holder[0].show();
        // showCaptcha passes false here, so the progress dialog appears only for callers that ask
        // for it.
        if (showLoading) {
            progress.show();
        }
        // A page address ending in "/c" with sid "s1" and uuid "u1" becomes
        // ".../c?sid=s1&uuid=u1"; appendQueryParameter encodes both values.
        webView.loadUrl(Uri.parse(pageUrl).buildUpon().appendQueryParameter("sid", sid)
                .appendQueryParameter("uuid", uuid).build().toString());
    }
}
