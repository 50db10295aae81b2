/*
 * Reacts to web view load events for one CommonWebUiBinder. A failed load is logged and puts the
 * binder's web view into its error state for the failing URL. Each finished load stores its URL in
 * the binder's WebEntity.
 */
package com.jd.push;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

/**
 * Follows the page loads of the binder's web view: keeps the page URL in the WebEntity and shows
 * the error view with retry when a load fails.
 */
public class PageLoadListener implements WebViewClientListener {
    private final CommonWebUiBinder binder;

    public PageLoadListener(CommonWebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        LogUtils.warn("PageLoadListener", errorCode + " " + description + " " + failingUrl);
        binder.getWebView().showLoadError(failingUrl);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // This is overwritten on every finished load, so the entity always holds the most recently
        // finished URL.
        binder.getWebEntity().url = url;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        LogUtils.debug("PageLoadListener", "start " + url);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }
}
