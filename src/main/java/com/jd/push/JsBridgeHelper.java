/*
 * Connects native login state to web pages shown through a WebUiBinder and builds JSON replies for
 * page callbacks. jumpWithToken checks login and tells the page the result through
 * notifyLoginState. It then asks the login SDK for a jump token and loads a token-carrying URL
 * that leads on to the return address saved by setSyncingUri, or to the default one. Outcomes
 * other than success go to an optional JumpCallback. The remaining helpers build status JSON
 * strings and inject them into the page as an escaped argument to a named script function.
 */
package com.jd.push;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.ReqJumpTokenResp;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHelper {
    private static final String TAG = JsBridgeHelper.class.getSimpleName();

    /**
     * 通知H5是否登录
     */
    private static void notifyLoginState(WebUiBinder binder, boolean loginSuccess) {
        // Does nothing when the binder has no web view; otherwise calls the page's notification
        // function with state 0 for logged in and -1 for not.
        if (binder.getWebView() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("fromNative", "login");
                obj.put("state", loginSuccess ? "0" : "-1");
                obj.put("msg", "");
            } catch (Throwable t) {

            }
            binder.getWebView().runJavascript("javascript:pingouWebviewNotification(" + obj.toString() + ")");
        }
    }

    /**
     * 引导登录过程中设置跳转url，在登录成功之后跳转
     */
    public static void setSyncingUri(WebUiBinder binder, Uri uri) {
        // jumpWithToken reads the returnurl parameter of this URI and clears it once the token URL
        // is loaded.
        binder.getWebEntity().syncingUri = uri;
    }

    public interface JumpCallback {
        void onNotLoggedIn();

        void onFailure();
    }

    /**
     * Passes no callback, so the logged-out case and failures produce nothing beyond the page
     * notification.
     */
    public static void jumpToReturnUrl(WebUiBinder binder, Uri defaultReturnUrl) {
        jumpWithToken(binder, defaultReturnUrl, null);
    }

    /**
     * If not logged in, the page gets state -1 and onNotLoggedIn fires. A null default URL reports
     * onFailure without notifying the page. Otherwise the page gets state 0 before the token is
     * requested.
     */
    public static void jumpWithToken(final WebUiBinder binder, final Uri defaultReturnUrl, JumpCallback callback) {
        if (!LoginSdkManager.getLoginHelper().hasLogin()) {
            notifyLoginState(binder, false);
            if (callback != null) {
                callback.onNotLoggedIn();
            }
            return;
        }
        if (defaultReturnUrl == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        try {
            notifyLoginState(binder, true);

            // The saved URI's returnurl parameter wins over the default. A null saved URI throws
            // here and ends in the catch below as onFailure.
            Uri returnUri = binder.getWebEntity().syncingUri;
            String returnUrl = returnUri.getQueryParameter("returnurl");
            if (TextUtils.isEmpty(returnUrl)) {
                returnUrl = defaultReturnUrl.toString();
            }

            final JSONObject json = new JSONObject();
            json.put("action", "to");
            json.put("to", returnUrl);
            json.put("app", "jdpingou");

            LogUtils.debug(TAG, "start reqJumpToken");
            final String returnUrl2 = returnUrl;
            // The SDK answers on this callback; every outcome except a successful token reaches
            // onFailure when a callback was given.
            LoginSdkManager.getLoginHelper().reqJumpToken(json.toString(), new OnDataCallback() {

                @Override
                public void onSuccess(Object o) {
                    handleJumpToken((ReqJumpTokenResp) o);
                }

                public void handleJumpToken(ReqJumpTokenResp resp) {
                    LogUtils.debug(TAG, "reqJumpToken onSuccess");
                    String url = resp.getUrl();
                    LogUtils.debug(TAG, "url  =  " + url);
                    try {
                        LogUtils.debug(TAG, " returnUrl  =  " + returnUrl2);
                        // For a return URL a/b?c=1 this gives url?wjmpkey=TOKEN&to=a%2Fb%3Fc%3D1;
                        // the log line below masks the token.
                        final String newUrl = url + "?wjmpkey=" + resp.getToken() + "&to=" + URLEncoder.encode(returnUrl2, "utf-8");
                        LogUtils.debug(TAG, " newUrl  =  " + url + "?wjmpkey=***&to=" + URLEncoder.encode(returnUrl2, "utf-8"));
                        // Loading runs through the activity's post. syncingUri is cleared first,
                        // so a later jump without a new saved URI uses its default.
                        binder.getActivity().post(new Runnable() {

                            @Override
                            public void run() {
                                binder.getWebEntity().syncingUri = null;
                                binder.getWebView().loadUrl(newUrl);

                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }

                @Override
                public void onError(ErrorResult result) {
                    LogUtils.debug(TAG, "onerror - " + result.getErrorMsg());
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFail(FailResult result) {
                    LogUtils.debug(TAG, "onFail - " + result.getMessage());
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * 根据状态码拼装数据为json字符串
     * @param status  状态码
     * @param data 返回数据
     */
    public static String buildResultJson(String status, Object data, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("data", data);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 拼装状态信息为json字符串
     * @param success 是否为成功
     * @return status字符串JSON,类似{"status":"0","data":" ","msg":"success"}
     */
    public static String buildStatusJson(boolean success) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", success ? "0" : "-1");
            // data is a single space, not an empty string.
            jsonObject.put("data", " ");
            jsonObject.put("msg", success ? "success" : "fail");
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * msg is success only when status equals 0 exactly, so 00 or null give fail.
     */
    public static String buildStatusJsonFromCode(String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("data", " ");
            jsonObject.put("msg", TextUtils.equals(status, "0") ? "success" : "fail");
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * Backslashes are doubled before quotes are escaped. In the reverse order the backslash added
     * for each quote would be doubled as well. So it's becomes it\'s and a\b becomes a\\b. A null
     * payload is injected as the text null.
     */
    public static void sendJsonToJs(WebUiBinder binder, String callbackName, String dataJsonStr) {
        if (binder.getWebView() != null) {
            // 转义后作为JS单引号字符串传入
            String escaped = dataJsonStr == null ? null : dataJsonStr.replace("\\", "\\\\").replace("'", "\\'");
            binder.getWebView().runJavascript("javascript:" + callbackName + "('" + escaped + "');");
            LogUtils.debug(TAG, "sendJSONToM, injectJs--> javascript:" + callbackName + "('" + escaped + "');");
        }
    }
}
