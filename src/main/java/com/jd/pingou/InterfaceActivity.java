/*
 * Entry screen that passes its launching intent to ActivityLauncher and reports the outcome
 * through an ArousalReporter. On success it reports code 0 and finishes; on failure it reports the
 * reason and stays open. Activity results are forwarded to a receiver that outside code sets.
 */
package com.jd.pingou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.push.ActivityLauncher;
import com.jd.push.ActivityResultListener;
import com.jd.push.ArousalReporter;

public class InterfaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The startup trace is recorded before super.onCreate so the timing covers the whole
        // creation.
        com.jd.sentry.performance.activity.core.trace.StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.InterfaceActivity");
        super.onCreate(savedInstanceState);

        final ArousalReporter reporter = new ArousalReporter();
        ActivityLauncher.launch(this, getIntent(), new ActivityLauncher.Callback() {
            @Override
            public void onSuccess(String from) {
                reporter.reportArousal(from, 0, "success");
                // the target screen is open: this entry screen has no page of its own
                finish();
            }

            @Override
            public void onFail(String from, int reason) {
                // The activity is not finished here, so a failed launch leaves this screen open.
                reporter.reportArousal(from, reason, "fail");
            }
        });
    }

    /**
     * Null until setResultReceiver is called; results that arrive before then are passed only to
     * super.
     */
    private ActivityResultListener resultReceiver;

    public void setResultReceiver(ActivityResultListener resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultReceiver != null) {
            resultReceiver.onActivityResult(requestCode, resultCode, data);
        }

    }
}
