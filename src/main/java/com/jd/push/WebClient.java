package com.jd.push;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * Base X5 client of the app's web pages; PWebView adds the page-load handling on top of it.
 */
public class WebClient extends WebViewClient {
}
