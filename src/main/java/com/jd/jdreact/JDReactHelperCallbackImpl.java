/*
 * Answers the JD React framework's host callbacks mostly with fixed defaults. Debug and beta are
 * on, and per-bundle type, space, effect and cache mode are zero. Other answers are empty strings
 * or null views and helpers, and reporting, toasts and navigation do nothing. Only two answers
 * come from elsewhere: network settings come from an OKHttp-based setting object, and the current
 * activity comes from the bridge that JDReactActivity stores in WebActivityHolder on resume.
 */
package com.jd.jdreact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableMap;
import com.jd.push.WebActivityHolder;
import com.weltetia.common.jdreactFramework.JDReactHelper;
import com.weltetia.common.jdreactFramework.download.JDReactHttpSetting;
import com.weltetia.common.jdreactFramework.helper.LocationHelper;
import com.weltetia.jdreact.plugin.network.OKHttpJDReactHttpSetting;

/**
 * 接口设置
 */
public class JDReactHelperCallbackImpl implements JDReactHelper.JDReactHelperCallback {

    @Override
    public void postException(Throwable exception) {
    }

    @Override
    public void jumptoWebPage(Context context, String targeturl, Intent intent) {
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public void postException(String handleException) {
    }

    @Override
    public void postException(Exception e, ArrayMap map) {
    }

    /**
     * @see JDReactHttpSetting.AbstractJDReactHttpSetting
     * JDReactHttpSetting回调
     * 设置附加网络参数
     */
    @Override
    public JDReactHttpSetting.AbstractJDReactHttpSetting getJDreactHttpSetting() {
        // A fresh setting object is returned on every call rather than a shared one.
        return new OKHttpJDReactHttpSetting();
    }

    /**
     * 获取虚拟host
     */
    @Override
    public String getVirtualHost(String bundleName) {
        return "";
    }

    /**
     * 获取effect
     */
    @Override
    public int getEffect(String bundleName) {
        return 0;
    }

    /**
     * 进行登录操作
     */
    @Override
    public boolean launchLogin(Context context, JDReactHelper.JDReactLoginCallback loginCallback) {
        // Returns false without starting any login flow; the callback passed in is never invoked.
        return false;
    }

    @Override
    public boolean isBeta() {
        return true;
    }

    @Override
    public int getType(String bundleName) {
        return 0;
    }

    @Override
    public int getSpace(String bundleName) {
        return 0;
    }

    @Override
    public void showLongToast(String resid) {
    }

    @Override
    public void showShortToast(String resid) {
    }

    @Override
    public void sendCommonData(String eventId, String data) {
    }

    @Override
    public int getCacheMode(String bundleName) {
        return 0;
    }

    @Override
    public Activity getCurrentMyActivity() {
        // The cast expects the stored bridge to be an Activity; JDReactActivity stores itself, so
        // after its onResume this is the most recently resumed instance.
        return (Activity) WebActivityHolder.getInstance().getBridge();
    }

    @Override
    public View getLoadingLottieView() {
        return null;
    }

    @Override
    public void recycleLoadingLottieView(View lottieView) {

    }

    //设置动画白名单
    @Override
    public String getUnableAnimationKey() {
        return "";
    }

    @Override
    public LocationHelper getLocationHelper() {
        return null;
    }

    @Override
    public String[] getLocation() {
        // A two-element array whose entries are both null, not empty strings.
        return new String[2];
    }

    @Override
    public void startActivityInFrameWithNoNavigation(Intent intent, Context basePureActivity) {

    }

    @Override
    public void showErrorRetryView(View.OnClickListener retry, ViewGroup parentViewGroup) {

    }

    @Override
    public void jumpWithOpenapp(String url, Context context) {

    }

    @Override
    public void setExposureMta(ReadableMap params, String eventName) {

    }
}
