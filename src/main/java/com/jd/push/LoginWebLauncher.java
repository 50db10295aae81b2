/*
 * Opens LoginWebActivity with a "url" extra for the user agreement, the privacy policy, the
 * order-sharing page or any given address. The agreement and policy addresses come from the shared
 * login helper, which is created first if needed, and fall back to fixed pages when the helper
 * returns null or empty. Every method does nothing for a null activity, and openUrl also skips an
 * activity that is finishing.
 */
package com.jd.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.wjloginclient.LoginWebActivity;

/**
 * 登录相关web界面跳转
 */
public class LoginWebLauncher {
    /**
     * Public and mutable, and read when openOrderSharing runs, so reassigning it changes where
     * later calls go.
     */
    public static String orderSharingUrl = "https://m.shop.example/help/app/order_sharing_info.html";

    public static void openAgreement(Activity activity) {
        if (activity != null) {
            // TextUtils.isEmpty treats both null and "" as missing and uses the fallback page
            // instead.
            String agreementUrl = LoginSdkManager.getLoginHelper().getAgreementUrl();
            if (TextUtils.isEmpty(agreementUrl)) {
                agreementUrl = "https://m.shop.example/help/app/register_info.html";
            }

            Bundle bundle = new Bundle();
            bundle.putString("url", agreementUrl);
            Intent intent = new Intent(activity, LoginWebActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openPrivacyPolicy(Activity activity) {
        if (activity != null) {
            Bundle bundle = new Bundle();

            String url = LoginSdkManager.getLoginHelper().getPolicyUrl();
            if (TextUtils.isEmpty(url)){
                url = "https://m.shop.example/help/app/private_policy.html";
            }
            bundle.putString("url", url);
            Intent intent = new Intent(activity, LoginWebActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openOrderSharing(Activity activity) {
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", orderSharingUrl);
            Intent intent = new Intent(activity, LoginWebActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes url through unchecked, so a null url becomes a null "url" extra.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity != null && !activity.isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Intent intent = new Intent(activity, LoginWebActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
