// Stand-in for the toast library (com.weltetia.sdk.jdtoast.ToastUtils): plain short toasts.
package com.weltetia.sdk.jdtoast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToastY(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
