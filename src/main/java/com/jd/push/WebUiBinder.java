/*
 * Contract for binding to a page host and reaching its activity, web view and page data, or
 * finishing the activity.
 */
package com.jd.push;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.web.entity.WebEntity;
import com.jd.pingou.web.ui.PWebView;
import com.jd.pingou.web.ui.WebViewHost;

public interface WebUiBinder {

    BaseActivity getActivity();

    PWebView getWebView();

    WebEntity getWebEntity();

    void attach(WebViewHost ownerHolder);

    WebViewHost getPageHolder();

    void finishActivity();
}
