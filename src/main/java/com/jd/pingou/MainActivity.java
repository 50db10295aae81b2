/*
 * Opens WebActivity and finishes at once, so this screen never stays on the back stack; its four
 * click handlers have empty bodies.
 */
package com.jd.pingou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.jd.sentry.performance.activity.core.trace.StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.MainActivity");
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, WebActivity.class));
        // Finishing right after startActivity means pressing back in WebActivity does not return
        // here.
        finish();
    }

    public void pg(View view) {
    }

    public void pgDemo(View view) {
    }

    public void jdreact(View view) {
    }

    public void clip(View view) {
    }
}
