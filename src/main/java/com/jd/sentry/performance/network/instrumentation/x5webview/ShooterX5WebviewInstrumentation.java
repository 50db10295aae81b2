/*
 * Installs an X5 web view client through ShooterX5WebViewClient and keeps a client that already
 * records page loads, so wrappers are never nested.
 */
package com.jd.sentry.performance.network.instrumentation.x5webview;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 counterpart of ShooterWebviewInstrumentation; page loads go to the same map.
 */
public class ShooterX5WebviewInstrumentation {

    /**
     * Sets the client; one that does not record page loads is wrapped in one that does.
     */
    public static void setWebViewClient(WebView webView, WebViewClient client) {
        // A null client is wrapped as well, giving a recorder with no delegate.
        webView.setWebViewClient(client instanceof ShooterX5WebViewClient ? client : new ShooterX5WebViewClient(client));
    }
}
