/*
 * Opens WebActivity with the url from the deep link's bundle.
 */
package com.jd.pingou.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.pingou.WebActivity;

/**
 * Deep-link target "m" (DesJumpClassMap.json): opens the web page of the link's "url".
 */
public class WebPageJump {

    public void handleDesJumpRequest(Context context, Bundle bundle) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", bundle.getString("url"));
        // A context that is not an activity, such as the application, can only start an activity
        // with NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
