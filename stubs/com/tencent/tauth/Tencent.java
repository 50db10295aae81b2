// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): hands the result of the QQ login
// screen to the listener. No QQ app is ever started here, so a result only cancels.
// onActivityResultData hands the result of QQ's share screen (requests 10103 QQ, 10104 QZone):
// OK completes with the "key_response" extra, CANCELED cancels, any other code is an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class Tencent {

    /**
     * This stub always cancels and returns false. The QQ SDK instead reads the login result from
     * data and completes the listener with it on success.
     */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return false;
    }

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String response = data == null ? null : data.getStringExtra("key_response");
            listener.onComplete(response == null ? "" : response);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "share failed", null));
        }
        return true;
    }
}
