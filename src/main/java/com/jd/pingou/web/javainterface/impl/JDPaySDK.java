/*
 * Answers every payment request from a page with a fixed unpaid result. The page's order id is
 * echoed back with status "-1" to the callback the page named.
 */
package com.jd.pingou.web.javainterface.impl;

import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.JsBridgeHelper;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

import org.json.JSONObject;

/**
 * Payment for pages. The payment service is not part of this build: every order is answered
 * unpaid (status "-1") through the page's callback.
 */
public class JDPaySDK implements IJavaInterface {
    private final WebUiBinder binder;

    public JDPaySDK(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.jdPaySdk;
    }

    /** json: {"orderId", "callbackName"}. */
    @JavascriptInterface
    public void pay(String json) {
        JSONObject order;
        try {
            order = new JSONObject(json);
        } catch (Exception e) {
            // Unparseable JSON ends the call silently, and the page gets no callback.
            return;
        }
        // Missing keys become empty strings through optString, so an order with no orderId is
        // still answered.
        final String callbackName = order.optString("callbackName");
        final String result = JsBridgeHelper.buildResultJson("-1", order.optString("orderId"), "unpaid");
        // The reply is delivered on the UI thread through the binder's activity.
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                JsBridgeHelper.sendJsonToJs(binder, callbackName, result);
            }
        });
    }
}
