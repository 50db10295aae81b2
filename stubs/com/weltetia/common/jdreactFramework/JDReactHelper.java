/*
 * Stand-in for the JDReact framework (com.weltetia.common.jdreactFramework), an RN engine that is
 * not rebuilt here: it keeps the app's settings and hosts no JS.
 */
package com.weltetia.common.jdreactFramework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableMap;
import com.weltetia.common.jdreactFramework.download.JDReactHttpSetting;
import com.weltetia.common.jdreactFramework.helper.LocationHelper;

public class JDReactHelper {
    private static final JDReactHelper INSTANCE = new JDReactHelper();
    private Context context;
    private boolean debug;
    private JDReactHelperCallback callback;

    /** The framework's one helper. */
    public static JDReactHelper newInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public void setJDReactHelperCallback(JDReactHelperCallback callback) {
        this.callback = callback;
    }

    /** What the framework asks the app through. */
    public JDReactHelperCallback getJDReactHelperCallback() {
        return callback;
    }

    public interface JDReactLoginCallback {
    }

    public interface JDReactHelperCallback {
        void postException(Throwable exception);

        void jumptoWebPage(Context context, String targeturl, Intent intent);

        boolean isDebug();

        void postException(String handleException);

        void postException(Exception e, ArrayMap map);

        JDReactHttpSetting.AbstractJDReactHttpSetting getJDreactHttpSetting();

        String getVirtualHost(String bundleName);

        int getEffect(String bundleName);

        boolean launchLogin(Context context, JDReactLoginCallback loginCallback);

        boolean isBeta();

        int getType(String bundleName);

        int getSpace(String bundleName);

        void showLongToast(String resid);

        void showShortToast(String resid);

        void sendCommonData(String eventId, String data);

        int getCacheMode(String bundleName);

        Activity getCurrentMyActivity();

        View getLoadingLottieView();

        void recycleLoadingLottieView(View lottieView);

        String getUnableAnimationKey();

        LocationHelper getLocationHelper();

        String[] getLocation();

        void startActivityInFrameWithNoNavigation(Intent intent, Context basePureActivity);

        void showErrorRetryView(View.OnClickListener retry, ViewGroup parentViewGroup);

        void jumpWithOpenapp(String url, Context context);

        void setExposureMta(ReadableMap params, String eventName);
    }
}
