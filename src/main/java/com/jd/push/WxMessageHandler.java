/*
 * Opens a link carried in a message shown from WeChat. handleWxShowMessage reads the extension
 * string from the request bundle and parses it as a URI. It starts an ACTION_VIEW activity only
 * when SchemeChecker accepts the URI's scheme. Other request types, empty extensions and failures
 * do nothing.
 */
package com.jd.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;

public class WxMessageHandler {

	public static void handleWxShowMessage(Context context, BaseReq req){
		if (context == null || req == null) return;
		if(req instanceof ShowMessageFromWX.Req){
			ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req)req;
			Bundle bundle = new Bundle();
			showReq.toBundle(bundle);
			String str = bundle.getString("_wxobject_message_ext");
			if(!TextUtils.isEmpty(str)){
				try {
					Uri uri   = Uri.parse(str);
					String scheme = uri.getScheme();
					// A URI without a scheme is skipped before SchemeChecker is consulted.
					if(!TextUtils.isEmpty(scheme) && SchemeChecker.isSupported(scheme)) {
						Intent startIntent =new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(startIntent);
					}

				} catch (Exception e) {
					// Parsing or launch errors are only printed, so the caller returns normally.
					e.printStackTrace();
				}
			}
		}
	}
}
