/*
 * Contract for a host that supplies its PWebView, a Context and a WebEntity.
 */
package com.jd.pingou.web.ui;

import android.content.Context;

import com.jd.pingou.web.entity.WebEntity;

public interface WebViewHost {

    PWebView getWebView();

    Context getContext();

    WebEntity getWebEntity();

}
