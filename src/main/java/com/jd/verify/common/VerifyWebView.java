/*
 * A WebView for a verification page that turns load problems into one failure signal. The
 * constructor builds a page client and a chrome client, and initSettings turns on JavaScript and
 * DOM storage, turns off file access and installs both clients. Each page start arms a one-shot
 * 5000 ms Timer, and a page finish or SSL error disarms it. If it fires while progress is under
 * 100, loading stops and the view is marked timed out. A timeout, a main-frame network or HTTP
 * error, or an SSL error each cancel the progress dialog and call the notify listener's onFailure
 * when a listener was set.
 */
package com.jd.verify.common;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.jd.push.BaseCallback;
import com.jd.push.CaptchaCallback;
import com.jd.push.VerifyLog;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebViewClient;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.jd.verify.View.ConfirmDialog;
import com.jd.verify.View.ProgressDialog;
import com.jd.verify.View.VerifyCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

public class VerifyWebView extends WebView {

    private ConfirmDialog confirmDialog;
    private Context context;
    /**
     * Holds this view so the nested Runnable can call it directly.
     */
    private WebView webView = this;
    private VerifyCallback verifyCallback;
    /**
     * Delay in milliseconds from each page start until the progress check runs.
     */
    private int timeoutMillis = 5000;
    private boolean flag = false;
    private VerifyWebViewClient webViewClient = null;
    private WebChromeClient chromeClient = null;
    private BaseCallback callBack;
    /**
     * Bound to the main looper. Timer tasks run on the Timer's own thread and post here, so the
     * view, dialog and Toast calls happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    /**
     * Set only by the timeout path, and nothing in this class sets it back to false. After one
     * timeout, isTimedOut keeps returning true for this view.
     */
    private boolean timedOut = false;
    private ScheduledExecutorService scheduler = null;
    private Timer timer = null;
    private VerifyNotifyListener notifyListener;

    public VerifyWebView(Context context, VerifyCallback verifyCallback,
                         ProgressDialog progressDialog) {
        super(context);
        this.context = context;
        this.verifyCallback = verifyCallback;
        // Both clients must exist before initSettings runs, because it installs them; reversing
        // the order would install null clients.
        webViewClient = new VerifyWebViewClient();
        chromeClient = new VerifyChromeClient();
        this.progressDialog = progressDialog;
        initSettings();
    }

    /**
     * Null-safe check, so an unset dialog counts as not showing.
     */
    private boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The page client is installed through the instrumentation helper, which takes both this
        // view and the client, rather than through setWebViewClient.
        ShooterWebviewInstrumentation.setWebViewClient(this, webViewClient);
        setWebChromeClient(chromeClient);
        onResume();
    }

    /**
     * Each call schedules a single check timeoutMillis from now. Progress is read only at that
     * moment: a page at 100 is left alone, while one at 80 after 5000 ms takes the failure path.
     */
    private void startTimer() {
        VerifyLog.log("startTimer");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VerifyLog.log("timer task");
                        // getProgress runs from 0 to 100, so anything below 100 means the page is
                        // still loading when time runs out.
                        if (webView.getProgress() < 100) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            webView.stopLoading();
                            //恢复按钮状态
                            if (notifyListener != null) {
                                notifyListener.onFailure();
                            }
                            Toast.makeText(context, "验证失败，请重试", Toast.LENGTH_SHORT)
                                    .show();
                            // Clearing the field here makes a later stopTimer from onPageFinished
                            // do nothing.
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                            timedOut = true;
                        }
                    }
                });
            }
        };
        // A redirect raises onPageStarted again. Cancelling the old Timer keeps only one pending
        // check, and each restart gives the new page the full timeoutMillis.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, timeoutMillis);
    }

    /**
     * Cancels, purges and drops the Timer. When none is pending, the null check makes the call do
     * nothing.
     */
    private void stopTimer() {
        VerifyLog.log("stopTimer");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public boolean isTimedOut() {
        return this.timedOut;
    }


    /**
     * Reports each page-load event to VerifyLog and drives the timeout timer from page start and
     * finish.
     */
    private class VerifyWebViewClient extends ShooterWebViewClient {

        /*
         * (non-Javadoc)
         * @see
         * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit
         * .WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            VerifyLog.log("shouldOverrideUrlLoading");
            return super.shouldOverrideUrlLoading(view, url);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
         * java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            VerifyLog.log("onPageFinished");
            // Disarms the timeout before the pending check can run, so a page that finished
            // loading is never treated as timed out.
            stopTimer();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            VerifyLog.log("onPageStarted");
            super.onPageStarted(view, url, favicon);
            //设置超时
            startTimer();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            VerifyLog.log("onReceivedError");
            // This overload notifies and hides the progress dialog for every error it receives,
            // with no frame check, and leaves the timer running.
            if (notifyListener != null) {
                notifyListener.onFailure();
            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * API 23+ variant, which newer platforms call instead of the deprecated overload. It is
         * called for every resource; only the page's own failure fails the load.
         */
        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            VerifyLog.log("onReceivedError");
            if (request.isForMainFrame()) {
                if (notifyListener != null) {
                    notifyListener.onFailure();
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
            super.onReceivedError(view, request, error);
        }

        /**
         * HTTP error statuses of the page itself notify the listener the same way as network
         * errors; those of its icons and other resources do not.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            VerifyLog.log("onReceivedHttpError");
            if (request.isForMainFrame()) {
                if (notifyListener != null) {
                    notifyListener.onFailure();
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView
         * , android.webkit.SslErrorHandler, android.net.http.SslError)
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler errorHandler,
                                       SslError error) {
            // Stops the timer first, so the timeout path does not report a second failure for the
            // same load.
            stopTimer();
            // Cancelling the handler refuses the connection that has the certificate error, so the
            // page does not go on loading.
            errorHandler.cancel(); // Android默认的处理方式
            //隐藏进度条，恢复按钮状态
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (notifyListener != null) {
                notifyListener.onFailure();
            }

            // The instanceof test already excludes null; only a CaptchaCallback receives
            // onExtended.
            if (callBack != null && callBack instanceof CaptchaCallback) {
                CaptchaCallback captchaCallback = (CaptchaCallback) callBack;
                captchaCallback.onExtended();
            }
            // The confirmation dialog is dismissed only if it is showing, then the reference is
            // dropped.
            if (isDialogShowing(confirmDialog)) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
    }

    private class VerifyChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            // Runs when the page closes its own window: the verify callback is cancelled and the
            // progress dialog is hidden.
            verifyCallback.cancel();
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            super.onCloseWindow(window);
        }
    }

    public void setCallBack(BaseCallback callBack) {
        this.callBack = callBack;
    }

    public void setNotifyListener(VerifyNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /**
     * A null argument is ignored, so the dialog given to the constructor stays in use.
     */
    public void setProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            this.progressDialog = progressDialog;
        }
    }
}
