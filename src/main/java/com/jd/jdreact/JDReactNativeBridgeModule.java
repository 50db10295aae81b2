package com.jd.jdreact;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jd.pingou.WebActivity;
import com.jd.push.ActivityLauncher;
import com.jd.push.SchemeChecker;

/**
 * Lets an RN page open other pages of the app: its deep links natively, other URLs in the web
 * screen.
 */
public class JDReactNativeBridgeModule implements NativeModule {
    private final ReactApplicationContext context;

    public JDReactNativeBridgeModule(ReactApplicationContext context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "JDReactNativeBridgeModule";
    }

    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        if (SchemeChecker.isSupported(uri.getScheme())) {
            ActivityLauncher.launch(context, new Intent().setData(uri), null);
            return;
        }
        Intent intent = new Intent(context, WebActivity.class).putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
