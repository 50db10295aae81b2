// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the login request and
// WeChat's answer (code and state from the "_wxapi_sendauth_resp_*" extras).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    /**
     * Unlike the SDK, where it extends BaseReq, this Req has no bundle methods.
     */
    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public static final int TYPE = 1;
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }
    }
}
