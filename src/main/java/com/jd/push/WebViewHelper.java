/*
 * Prepares WebViews for the app's pages. It builds a semicolon-separated user-agent prefix and
 * puts it in front of the view's own user agent. It also removes three built-in JavaScript
 * interfaces, with a reflection fallback, and records X5 kernel version details in the private
 * "pg" preferences. It can turn DOM storage, database and app cache on, or turn app cache off.
 */
package com.jd.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jd.pingou.PGApp;
import com.jd.pingou.web.ui.X5WebView;
import com.weltetia.sdk.utils.devices.NetUtils;
import com.weltetia.sdk.uuid.UUID;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;

public class WebViewHelper {

    /**
     * 设置UserAgent
     *
     * @param webView
     */
    public static void appendUserAgent(WebView webView) {
        if (null != webView) {
            // The prefix comes first and the view's user agent is appended after it.
            StringBuffer userAgent = buildUserAgent();
            if (webView instanceof X5WebView) {
                // X5WebView supplies its user agent through getOrgUserAgent; for other views the
                // current string is used, so a second call adds the prefix again.
                userAgent.append(((X5WebView) webView).getOrgUserAgent());
            } else {
                userAgent.append(webView.getSettings().getUserAgentString());
            }
            webView.getSettings().setUserAgentString(userAgent.toString());
        }

    }

    /**
     * Returns the mutable buffer so callers can append to it. Fields in order are an app tag,
     * android, the app version, OS release, device UUID, network/, model/, appBuild/ and partner/,
     * then an empty field, each ending in a semicolon.
     */
    public static StringBuffer buildUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        userAgent.append("jdpingou").append(";");
        userAgent.append("android;");
        userAgent.append("1.2.0").append(";");
        userAgent.append(Build.VERSION.RELEASE).append(";");
        // Reads the device UUID synchronously on the calling thread.
        userAgent.append(UUID.readDeviceUUIDBySync(PGApp.getInstance())).append(";");
        userAgent.append("network/").append(NetUtils.getNetworkType(PGApp.getInstance())).append(";");
        userAgent.append("model/").append(Build.MODEL).append(";");
        userAgent.append("appBuild/576").append(";");
        userAgent.append("partner/").append(ChannelUtil.getPartner()).append(";");
        userAgent.append(";");
        return userAgent;
    }
    /**
     * 移除存在安全风险的系统 JS 接口
     */
    public static void removeJsInterfaces(WebView webView) {
        // Direct calls come first; if any of them throws, the reflection path below repeats all
        // three removals.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable ex) {
            // Looks the method up at run time; any failure here is swallowed, so the method never
            // throws, even for a null view.
            try {
                Method method = webView.getClass().getMethod("removeJavascriptInterface", String.class);
                if (null != method) {
                    method.invoke(webView, "searchBoxJavaBridge_");
                    method.invoke(webView, "accessibility");
                    method.invoke(webView, "accessibilityTraversal");
                }
            } catch (Throwable ex1) {

            }
        }
    }
    /**
     * 保存X5 WebView的基本信息
     *
     * @param x5WebView
     */
    public static void saveX5WebViewInfo(WebView x5WebView) {
        if (x5WebView != null) {
            int tbsSdkVersion = WebView.getTbsSDKVersion(x5WebView.getContext());
            int tbsCoreVersion = WebView.getTbsCoreVersion(x5WebView.getContext());
            boolean userX5Core = false;

            // A non-null X5 extension means the view runs on the X5 core rather than the system
            // WebView.
            if (x5WebView.getX5WebViewExtension() != null) {
                userX5Core = true;
            }
            LogUtils.debug("WebViewHelper", "saveX5WebViewBasicInfo : tbsSdkVersion: " + tbsSdkVersion + "  |tbsCoreVersion: " + tbsCoreVersion + "  |userX5Core: " + userX5Core);

            // apply writes the three values asynchronously under the keys userX5Core,
            // tbsSdkVersion and tbsCoreVersion.
            SharedPreferences pingouSharedPreferences = PGApp.getInstance().getSharedPreferences("pg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pingouSharedPreferences.edit();
            editor.putBoolean("userX5Core", userX5Core);
            editor.putInt("tbsSdkVersion", tbsSdkVersion);
            editor.putInt("tbsCoreVersion", tbsCoreVersion);
            editor.apply();
        }
    }


    /**
     * webview 缓存
     *
     * @param webView
     * @param context
     */
    public static void configureWebCache(WebView webView, Context context) {
        /** 配置缓存中*/
        if (webView != null && webView.getSettings() != null) {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            try {
                // Database and app cache share one directory under the app's files dir; if
                // building the path fails, the storage flags set above stay on.
                String cachePath = context.getFilesDir().getAbsolutePath() + "/jdpingouwebcache";
                webView.getSettings().setDatabasePath(cachePath);
                webView.getSettings().setAppCachePath(cachePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 禁用webview的AppCache
     *
     * @param webView
     */
    public static void disableAppCache(WebView webView) {
        if (webView != null && webView.getSettings() != null) {
            // Only app cache is turned off; DOM storage and database settings are left as they
            // are.
            webView.getSettings().setAppCacheEnabled(false);
        }
    }

}
