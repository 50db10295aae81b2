/*
 * Three JavaScript switches for the page's screen. Each posts its change through the binder's
 * activity, because interface calls arrive on a background thread and views may only change on the
 * UI thread. Each call only forwards the flag to the binder's web view, so repeating a call just
 * sets the same state again.
 */
package com.jd.pingou.web.javainterface.impl;

import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

/**
 * Lets the page switch parts of its screen: pull-to-refresh and the title bar's back and more
 * buttons.
 */
public class JSControlHelper implements IJavaInterface {
    private final WebUiBinder binder;

    public JSControlHelper(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.jsControlHelper;
    }

    /**
     * The parameter is final so the posted runnable applies exactly the value this call received.
     */
    @JavascriptInterface
    public void setPullRefresh(final boolean enable) {
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                binder.getWebView().setPulldownRefresh(enable);
            }
        });
    }

    @JavascriptInterface
    public void setBackBtnVisible(final boolean visible) {
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                binder.getWebView().setTitleBackBtnVisible(visible);
            }
        });
    }

    @JavascriptInterface
    public void setMoreBtnVisible(final boolean visible) {
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                binder.getWebView().setMoreBtnVisible(visible);
            }
        });
    }
}
