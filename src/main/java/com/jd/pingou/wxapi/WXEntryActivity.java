/*
 * Receives WeChat SDK callbacks and turns them into app broadcasts. onCreate and onNewIntent both
 * pass the current intent to the IWXAPI, which calls back into onReq or onResp on this activity.
 * Requests go to ShareManager and WxMessageHandler. Responses are split by type into a login
 * broadcast, carrying the auth code and state, or a share broadcast, carrying a mapped result
 * code. The activity finishes after every response.
 */
package com.jd.pingou.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.PGApp;
import com.jd.pingou.share.ShareManager;
import com.jd.push.LogUtils;
import com.jd.push.WxMessageHandler;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.sdk.jdtoast.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private final String tag = "WXEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.wxapi.WXEntryActivity");
        LogUtils.debug(tag, "WXEntryActivity");

        // The API object is created before super.onCreate, so it is already set while the base
        // class runs its setup.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        super.onCreate(savedInstanceState);

        // Without an intent there is nothing for the SDK to parse, so the activity closes at once.
        if (getIntent() == null)
            finish();
        else {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery, so later reads do not see
        // the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        ShareManager.getInstance().handleReq(req);
        WxMessageHandler.handleWxShowMessage(this, req);
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case 1: // 返回登录信息
                sendLoginBroadcast(resp);
                break;
            case 2: // 返回分享信息
                // A share response without a transaction sends no broadcast at all.
                if (!TextUtils.isEmpty(resp.transaction)) {
                    // errCode 0 maps to result 11, -2 to 13 and -4 to 12. Any other code,
                    // including -6, shows a toast and leaves result at -1, and the broadcast is
                    // still sent with that -1.
                    int result = -1;

                    switch (resp.errCode) {
                        case 0: {
                            result = 11;
                            break;
                        }
                        case -2: {
                            result = 13;
                            break;
                        }
                        case -4: {
                            result = 12;
                            break;
                        }
                        case -6: {
                            ToastUtils.showToast(PGApp.getInstance(), "Authorization failed");
                            break;
                        }
                        default: {
                            ToastUtils.showToast(PGApp.getInstance(), resp.errCode + ":" + resp.errStr);
                            break;
                        }
                    }
                    // ShareActivity reads the whole "<encoded url>##<channel>" transaction.
                    sendShareBroadcast(result, resp.transaction, resp.errStr);
                }
                break;
            default:
                break;
        }
        finish();
    }

    private void sendLoginBroadcast(BaseResp resp) {
        // The cast relies on onResp routing only type-1 responses here.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;

        Bundle bundle = new Bundle();
        bundle.putInt("type", authResp.getType());
        bundle.putString("code", authResp.code);
        bundle.putString("state", authResp.state);
        bundle.putInt("errCode", authResp.errCode);

        Intent intent = new Intent("wxloginreceiver");
        intent.putExtras(bundle);
        // This broadcast names a receiver permission, so only receivers holding it get the code;
        // the share broadcast below names none.
        sendBroadcast(intent, "pg_permission.self_broadcast");
    }

    private void sendShareBroadcast(int result, String transaction, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("transaction", transaction);
        bundle.putString("msg", msg);

        Intent intent = new Intent("wxsharereceiver");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
