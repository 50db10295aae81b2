// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.ShowMessageFromWX): WeChat asks the
// app to show a message the user opened; its ext info is kept under "_wxobject_message_ext".
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class ShowMessageFromWX {

    public static final int TYPE = 4;

    public static class Req extends BaseReq {
        public String messageExt;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxobject_message_ext", messageExt);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            messageExt = bundle.getString("_wxobject_message_ext");
        }
    }
}
