/*
 * Keeps one lazily created login helper for the whole app and configures it with client info and
 * an extension proxy that supplies the UUID, area and device-fingerprint JSON when the helper asks
 * for them. Both getters create the helper only on their first call, under the class lock, and set
 * develop to 0 on every call. refreshA2 and the web launcher reach the helper through
 * getLoginHelper. The remaining static helpers show a toast, format the login page URL and
 * broadcast login success.
 */
package com.jd.push;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jd.pingou.PGApp;
import com.jd.sec.R;
import com.weltetia.sdk.uuid.UUID;

import jd.wjlogin_sdk.common.WJLoginExtendProxy;
import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.ClientInfo;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

import org.json.JSONObject;

/**
 * 登录模块SDK管理
 */

public class LoginSdkManager {
    /**
     * App id at the login service (placeholder)
     */
    private static final short LOGIN_APP_ID = (short) 0;

    /**
     * Shared by both getters, so whichever getter runs first decides which context the helper is
     * created with.
     */
    private static WJLoginHelper loginHelper;
    /**
     * Reused across showToast calls, so each call updates the text of the same toast instead of
     * making a new one.
     */
    private static Toast toast;

    /**
     * 扩展参数
     */
    private static WJLoginExtendProxy extendProxy = new WJLoginExtendProxy() {

        // Reads the device UUID synchronously on each call, from the same source createClientInfo
        // uses.
        @Override
        public String getUuid() {
            // UUID
            return getDeviceUuid();
        }

        @Override
        public String getArea() {
            // A fixed string returned for every device.
            return "123.2333_67.099990";
        }

        @Override
        public String getDeviceFinger() {
            // Wraps the device fingerprint in a JSON object under one key. If building it throws,
            // the result falls back to an empty object, "{}".
            String finger;
            try {
                JSONObject json = new JSONObject();
                json.put("unionwsws", DeviceFingerUtils.getDeviceFinger(PGApp.getInstance()));
                // Computes the fingerprint a second time only to log it.
                LogUtils.debug("UserUtil", "devicefinger: " + DeviceFingerUtils.getDeviceFinger(PGApp.getInstance()));
                finger = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
                finger = new JSONObject().toString();
            }

            return finger;
        }
    };

    /**
     * Builds a new ClientInfo on each call. The getters use it only when they create the helper,
     * so later changes to these values never reach an existing helper.
     */
    public static ClientInfo createClientInfo() {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setDwAppID(LOGIN_APP_ID);
        clientInfo.setAppName(PGApp.getInstance().getString(R.string.app_name));
        clientInfo.setArea("SHA");
        clientInfo.setUuid(UUID.readDeviceUUIDBySync(PGApp.getInstance()));
        clientInfo.setDwGetSig(1);

        return clientInfo;
    }

    /**
     * 刷新A2
     */
    public static void refreshA2() {
        // Success and error both show a plain toast, and the error text comes from string
        // concatenation, so a null result shows "null". A failure result is ignored.
        getLoginHelper().refreshA2(new OnCommonCallback() {

            @Override
            public void onSuccess() {
                Toast.makeText(PGApp.getInstance(), "刷新A2成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorResult errorResult) {
                Toast.makeText(PGApp.getInstance(), "" + errorResult, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {

            }
        });
    }
    /**
     * 获取登陆对象
     */
    public static synchronized WJLoginHelper getLoginHelper() {
        // The null check runs inside the synchronized method, so concurrent first calls still
        // create only one helper.
        if (loginHelper == null) {
            LogUtils.info("LoginSDK.UserUtil", "getWJLoginHelper");
            loginHelper = WJLoginHelper.createInstance(PGApp.getInstance(), createClientInfo(), true);
            loginHelper.setWJLoginExtendProxy(extendProxy);
        }

        // Applied on every call, even when the helper already exists.
        loginHelper.setDevelop(0);

        return loginHelper;
    }

    /**
     * Behaves like getLoginHelper, but the given context is used only if no helper exists yet;
     * otherwise it is ignored.
     */
    public static synchronized WJLoginHelper getLoginHelperWithContext(Context context) {
        if (loginHelper == null) {
            LogUtils.error("WJLogin.UserUtil", "getWJLoginHelper with context");
            loginHelper = WJLoginHelper.createInstance(context, createClientInfo(), true);
            loginHelper.setWJLoginExtendProxy(extendProxy);
        }

        loginHelper.setDevelop(0);

        return loginHelper;
    }

    public static String getDeviceUuid() {
        return UUID.readDeviceUUIDBySync(PGApp.getInstance());
    }

    public static void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(PGApp.getInstance(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 拼成sdk拉取登录界面的地址
     */
    public static String buildLoginUrl(String serverUrl, String token) {
        return String.format("%1$s?appid=%2$s&token=%3$s&returnurl=jdlogin.openapp.pg.jdmobile://login",
                serverUrl, Short.valueOf(LOGIN_APP_ID), token);
    }

    /**
     * Sends a broadcast with a fixed action and no extras through the application context.
     */
    public static void sendLoginSuccessBroadcast() {
        Intent intent = new Intent("com.jd.pglogin.loginsuccess");
        PGApp.getInstance().getApplicationContext().sendBroadcast(intent);
    }

}
