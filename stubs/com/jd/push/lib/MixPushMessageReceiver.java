// Stand-in for the mixed-push SDK (com.jd.push.lib.MixPushMessageReceiver): a broadcast sent by
// PushMessageUtil is dispatched from its own extras ("type", "deviceModel", "msg") to the
// callbacks; a token is stored for CommonUtil.getToken.
package com.jd.push.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.push.lib.utils.CommonUtil;

public abstract class MixPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MODEL = "deviceModel";
    public static final String EXTRA_MSG = "msg";

    /** Message types: a notification click, a message of the own channel, a token, a vendor message. */
    public static final int TYPE_CLICK = 0;
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_TOKEN = 2;
    public static final int TYPE_OTHER = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(EXTRA_TYPE, -1);
        int model = intent.getIntExtra(EXTRA_MODEL, 0);
        String msg = intent.getStringExtra(EXTRA_MSG);
        if (msg == null) {
            return;
        }
        switch (type) {
            case TYPE_CLICK:
                onClickMessage(context, msg, model);
                break;
            case TYPE_MESSAGE:
                onPushMessage(context, msg);
                break;
            case TYPE_TOKEN:
                CommonUtil.saveToken(context, model, msg);
                onToken(context, msg, model);
                break;
            case TYPE_OTHER:
                onOtherPushMessage(context, msg, model);
                break;
            default:
                break;
        }
    }

    public abstract void onToken(Context context, String token, int model);

    public abstract void onOtherPushMessage(Context context, String message, int deviceModel);

    public abstract void onPushMessage(Context context, String message);

    public abstract void onClickMessage(Context context, String message, int deviceModel);
}
