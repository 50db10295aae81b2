/*
 * Takes the message text from the launching intent's "msg" extra and rebroadcasts it as a click
 * event tagged with RomUtil's device constant. It then closes at once, so it never shows a screen
 * of its own.
 */
package com.jd.pingou.push;

import android.app.Activity;
import android.os.Bundle;

import com.jd.push.LogUtils;
import com.jd.push.lib.MixPushMessageReceiver;
import com.jd.push.lib.utils.PushMessageUtil;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.jdpush_new.util.RomUtil;

public class HuaweiBridgeActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.push.HuaweiBridgeActivity");
        super.onCreate(savedInstanceState);
        String msgData = getIntent().getStringExtra("msg");
        LogUtils.error("MyBridgeActivity", "----------------------:" + msgData);
        // A missing extra is passed on as null.
        PushMessageUtil.sendMsgBroadcast(this, RomUtil.DEVICE_HUAWEI, MixPushMessageReceiver.TYPE_CLICK, msgData);
        finish();
    }
}
