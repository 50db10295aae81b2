// Stand-in for the mixed-push SDK (com.jd.push.lib.MixPushManager). No push server is reached:
// register/onResume record the app's receiver class, so that PushMessageUtil can deliver a
// message broadcast to it; the open report and the bound pin are only kept in memory.
package com.jd.push.lib;

import android.content.Context;
import android.util.Log;

public class MixPushManager {

    private static final String TAG = "MixPushManager";

    private static Context appContext;
    private static Class<?> receiverClass;
    private static String clientId;

    public static void initConfiguration(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void register(Context context, Class<? extends MixPushMessageReceiver> receiver) {
        appContext = context.getApplicationContext();
        receiverClass = receiver;
    }

    /** Each resumed screen hands the receiver in again, as the SDK re-registers after a kill. */
    public static void onResume(Context context, Class<? extends MixPushMessageReceiver> receiver) {
        register(context, receiver);
    }

    public static void bindClientId(Context context, String pin) {
        clientId = pin;
    }

    /** Reports that the user opened a message; the stand-in only logs it. */
    public static void openPushInfo(Context context, int deviceModel, String msgSeq, String echo, String msgId, String deviceToken) {
        Log.i(TAG, "open msgId=" + msgId + " msgSeq=" + msgSeq + " model=" + deviceModel + " pin=" + clientId);
    }

    public static Class<?> getReceiverClass() {
        return receiverClass;
    }
}
