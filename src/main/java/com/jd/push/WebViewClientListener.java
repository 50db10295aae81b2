/*
 * Receives page-load events from the web view: start, finish, each resource load, and load errors
 * with their code and failing URL.
 */
package com.jd.push;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

public interface WebViewClientListener {
    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
    void onPageFinished(WebView webView, String url);
    void onPageStarted(WebView webView, String url, Bitmap bitmap);
    void onLoadResource(WebView webView, String url);
}
