// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request WeChat sends
// to the app, read from the intent extras WeChat uses ("_wxapi_*").
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
    }
}
