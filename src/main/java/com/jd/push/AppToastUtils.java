/*
 * Shows short toasts, by resource id or by text, through the application instance from PGApp;
 * showToast only forwards to showToastMessage.
 */
package com.jd.push;

import android.widget.Toast;

import com.jd.pingou.PGApp;

/**
 * Toast
 */

public class AppToastUtils {

    /**
     * Shows a short toast through the application context from PGApp.
     */
    public static void showToastResId(int resId) {
        // Like showToastMessage, this needs a Looper on the calling thread.
        Toast.makeText(PGApp.getInstance(), resId,
                Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        showToastMessage(msg);
    }
    /**
     * Toast.makeText needs a Looper on the calling thread.
     */
    public static void showToastMessage(String msg) {
        Toast.makeText(PGApp.getInstance(), msg,
                Toast.LENGTH_SHORT).show();
    }
}
