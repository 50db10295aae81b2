/*
 * Receives WeChat pay results from the SDK, relays each one as a wxpayreceiver broadcast with a
 * code and a message, and then closes. Requests are ignored.
 */
package com.jd.pingou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.push.LogUtils;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.wxapi.WXPayEntryActivity");
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // A null response is reported as code -1 with an empty message rather than skipped, so
        // listeners always get a broadcast.
        int code = baseResp == null ? -1 : baseResp.errCode;
        String msg = baseResp == null ? "" : baseResp.errStr;
        // A null or empty errStr becomes "", so receivers never read a null msg extra.
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        LogUtils.debug(TAG, "code: " + code);
        LogUtils.debug(TAG, "baseResp.errStr: " + msg);

        Intent intent = new Intent("wxpayreceiver");
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        intent.putExtras(bundle);
        // The broadcast is sent before finish(), and every response ends the activity.
        sendBroadcast(intent);
        finish();
    }
}
