/*
 * Keeps one process-wide broadcast receiver and callback for login responses, registered on at
 * most one activity at a time. register creates the receiver if needed, stores the callback, and
 * moves the registration to the given activity when it differs from the current one. unregister
 * clears the static state only when it is called with that same activity. The receiver listens for
 * the wxloginreceiver action, restricted to senders holding pg_permission.self_broadcast.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jd.push.LogUtils;

public class WechatLoginManager {

    public interface LoginResultCallback{
        void onResult(String code,String state);
    }

    private static WxLoginResponseReceiver receiver;
    private static LoginResultCallback callback;
    private static  Activity registeredActivity;

    private static class WxLoginResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("WechatLogin","WXLoginResponseReceiver... onReceive");
            // A missing errCode defaults to 0 and a missing type to -1, so a broadcast without a
            // type never reaches the callback.
            int resultCode = intent.getIntExtra("errCode", 0);
            int type = intent.getIntExtra("type", -1);
            String code = intent.getStringExtra("code");
            String state = intent.getStringExtra("state");
            // type 1 with errCode 0 is a successful login response
            if (type == 1 &&
                    resultCode == 0) {
                callback.onResult(code,state);
            }
        }
    }
    /**
     * A repeat call with the same activity only replaces the callback. A null activity skips
     * registration but still replaces registeredActivity.
     */
    public static void register(LoginResultCallback resultCallback,Activity activity){
        if(receiver==null){
            receiver = new WxLoginResponseReceiver();
        }
        callback = resultCallback;
        if(activity!=null&& registeredActivity !=activity) {
            if (registeredActivity != null) {
                registeredActivity.unregisterReceiver(receiver);
            }
            IntentFilter loginIntentFilter = new IntentFilter();
            loginIntentFilter.addAction("wxloginreceiver");
            activity.registerReceiver(receiver, loginIntentFilter,
                    "pg_permission.self_broadcast", null);
        }
        registeredActivity = activity;
    }
    /**
     * Calls with any other activity, or with null, are ignored. After clearing, the next register
     * call builds a new receiver.
     */
    public static void unregister(Activity activity){
        if(activity!=null&&activity== registeredActivity) {
            if(registeredActivity!=null) {
                registeredActivity.unregisterReceiver(receiver);
            }
            receiver = null;
            callback = null;
            registeredActivity =null;
        }

    }

}
