/*
 * A WebViewClient that reports page start, finish and errors to ShooterWebviewInstrumentation,
 * then forwards each callback to an optional delegate client. Without a delegate it falls back to
 * the base WebViewClient behaviour. Recording comes before forwarding, so the start mark is taken
 * before the app's own handler runs and the finish is reported before the app's handler does its
 * work. Resource errors are recorded only for the main frame; the older error callback carries no
 * frame information and records its failing URL every time.
 */
package com.jd.sentry.performance.network.instrumentation.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Records each main-frame page load; a wrapped client gets every call passed on.
 */
public class ShooterWebViewClient extends WebViewClient {

    /**
     * null means there is no app client, and every callback then goes to the base class.
     */
    private final WebViewClient delegate;

    public ShooterWebViewClient() {
        this(null);
    }

    public ShooterWebViewClient(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL-loading decision is left entirely to the delegate or the base class.
        return delegate != null ? delegate.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ShooterWebviewInstrumentation.pageStarted(url);
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ShooterWebviewInstrumentation.pageFinished(url);
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The older callback gives no frame information, so its failing URL is recorded without a
        // check.
        ShooterWebviewInstrumentation.receivedError(failingUrl, errorCode);
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images or scripts are skipped, so only the page's own
        // load is marked failed.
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
            // The HTTP status, such as 404, is passed in the error-code slot and takes the same
            // path as network error codes.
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
        // SSL errors are not recorded. The choice to proceed or cancel stays with the delegate or
        // with the base class, which cancels.
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
