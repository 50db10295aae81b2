// Stand-in for the mixed-push SDK (com.jd.push.lib.utils.PushMessageUtil): sends a message to the
// receiver class recorded by MixPushManager.register, as an explicit broadcast.
package com.jd.push.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.jd.push.lib.MixPushManager;
import com.jd.push.lib.MixPushMessageReceiver;

public class PushMessageUtil {

    public static void sendMsgBroadcast(Context context, int deviceModel, int type, String msg) {
        Class<?> receiver = MixPushManager.getReceiverClass();
        if (receiver == null || msg == null) {
            return;
        }
        Intent intent = new Intent(context, receiver);
        intent.putExtra(MixPushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(MixPushMessageReceiver.EXTRA_MODEL, deviceModel);
        intent.putExtra(MixPushMessageReceiver.EXTRA_MSG, msg);
        context.sendBroadcast(intent);
    }
}
