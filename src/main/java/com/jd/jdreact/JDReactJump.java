package com.jd.jdreact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Deep-link target "jdreactcommon" (DesJumpClassMap.json): opens the RN module the link names.
 */
public class JDReactJump {

    public void handleDesJumpRequest(Context context, Bundle bundle) {
        Intent intent = new Intent(context, JDReactActivity.class);
        intent.putExtra("moduleName", bundle.getString("modulename"));
        intent.putExtra("bundleName", bundle.getString("bundlename"));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
