/*
 * Sets up the Tencent X5 web engine. It registers a listener that logs kernel download and install
 * events and enables the speedy classloader option. It then starts environment initialization with
 * callbacks that log when core and view setup finish, and anything thrown during initialization is
 * logged instead of propagated.
 */
package com.jd.push;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

public class X5Initializer {
    public static void initX5(Context context) {
        // The listener only logs; the integer arguments are not used.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                LogUtils.debug("X5Util", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                LogUtils.debug("X5Util", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                LogUtils.debug("X5Util", "onDownloadProgress");
            }
        });

        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);

        try {
            QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    LogUtils.debug("X5Util", "onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    // Only the event is logged, not the boolean result.
                    LogUtils.debug("X5Util", "onViewInitFinished");
                }
            });
        } catch (Throwable t) {
            // Catching Throwable keeps the caller running if engine initialization fails.
            LogUtils.errorWithThrowable("X5Util", "", t);
        }
    }
}
