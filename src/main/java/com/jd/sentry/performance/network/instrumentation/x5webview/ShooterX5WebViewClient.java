/*
 * An X5 WebViewClient that mirrors the platform client. Each callback first reports to
 * ShooterWebviewInstrumentation, using the same maps and reports as platform web views. It then
 * goes to the wrapped delegate or, if there is none, to the X5 base class. Only page start, page
 * finish and main-frame errors are recorded; URL overrides and SSL errors pass through unchanged.
 */
package com.jd.sentry.performance.network.instrumentation.x5webview;

import android.graphics.Bitmap;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Records each main-frame page load of an X5 web view; a wrapped client gets every call passed on.
 */
public class ShooterX5WebViewClient extends WebViewClient {

    /**
     * null when no app client was given; every callback then uses the X5 base implementation.
     */
    private final WebViewClient delegate;

    public ShooterX5WebViewClient() {
        this(null);
    }

    public ShooterX5WebViewClient(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return delegate != null ? delegate.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The start is recorded before the delegate runs, so the delegate's work falls inside the
        // measured load.
        ShooterWebviewInstrumentation.pageStarted(url);
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The finish is reported before the delegate sees it, so the delegate's finish handling is
        // not counted in the load time.
        ShooterWebviewInstrumentation.pageFinished(url);
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This callback has no frame flag, so every failing URL it reports is recorded.
        ShooterWebviewInstrumentation.receivedError(failingUrl, errorCode);
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a main-frame failure marks the page load as failed; subresource errors are
        // forwarded without recording.
        if (request.isForMainFrame()) {
            ShooterWebviewInstrumentation.receivedError(request.getUrl().toString(), error.getErrorCode());
        }
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            // The response's HTTP status, such as 500, is recorded as the error code.
            ShooterWebviewInstrumentation.receivedError(request.getUrl().toString(), errorResponse.getStatusCode());
        }
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        } else {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Left unrecorded; the delegate or the X5 default decides whether to proceed after an SSL
        // error.
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
