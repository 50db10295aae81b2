/*
 * Names the client a request went through; RequestTrace starts with URLConnection as its default.
 */
package com.jd.sentry.performance.network;

public enum HttpLibType {
    URLConnection, OkHttp, Webview, X5Webview
}
