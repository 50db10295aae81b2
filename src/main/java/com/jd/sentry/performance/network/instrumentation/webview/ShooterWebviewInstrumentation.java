/*
 * Tracks page loads by URL in two concurrent maps that the WebView and X5 clients share.
 * pageStarted creates transaction data and a start time. receivedError drops the start time and
 * passes the code to ActionDataReporter. pageFinished reports only loads that still have both
 * entries, so a load that received an error is not reported as finished.
 */
package com.jd.sentry.performance.network.instrumentation.webview;

import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.push.NetworkUtil;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.WebViewTransactionData;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Page loads in progress, by url, and the recording shared by the WebView and X5 clients.
 */
public class ShooterWebviewInstrumentation {

    /**
     * Keyed by the exact URL string, so a repeat load of the same URL replaces the earlier entry.
     */
    public static final Map<String, WebViewTransactionData> WEBVIEW_DATA_MAP = new ConcurrentHashMap<>();
    private static final Map<String, Long> START_TIMES = new ConcurrentHashMap<>();

    /**
     * Sets the client; one that does not record page loads is wrapped in one that does.
     */
    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client instanceof ShooterWebViewClient ? client : new ShooterWebViewClient(client));
    }

    public static void pageStarted(String url) {
        if (url != null) {
            WEBVIEW_DATA_MAP.put(url, new WebViewTransactionData(url));
            // elapsedRealtime is monotonic, so a wall-clock change during the load does not
            // distort the duration.
            START_TIMES.put(url, SystemClock.elapsedRealtime());
        }
    }

    /**
     * A page that finished without an error is reported with its load time.
     */
    public static void pageFinished(String url) {
        // The start time is removed rather than read, so a second finish for the same URL reports
        // nothing.
        Long start = url == null ? null : START_TIMES.remove(url);
        WebViewTransactionData data = url == null ? null : WEBVIEW_DATA_MAP.get(url);
        if (start != null && data != null) {
            // DOM time and total loading time are both set to the same start-to-finish span: start
            // 10000 and finish 11500 give 1500 for each.
            long cost = SystemClock.elapsedRealtime() - start;
            data.setDomTime(cost);
            data.setTotalLoadingTime(cost);
            // A load with no error code whose status is still -1 is taken as successful and given
            // status 200.
            if (data.getErrorCode() == 0 && data.getStatusCode() == -1) {
                data.setStatusCode(HttpURLConnection.HTTP_OK);
            }
            // Network type is optional, so a runtime failure while reading it does not stop the
            // report.
            try {
                data.setNetworkType(NetworkUtil.getNetworkType(Sentry.getApplication()));
            } catch (RuntimeException ignored) {
            }
            data.setValidData(true);
            ActionDataReporter.webviewDataReport(url);
        }
    }

    public static void receivedError(String url, int error) {
        if (url != null) {
            START_TIMES.remove(url);
            ActionDataReporter.updateErrorMessage(url, error);
        }
    }
}
