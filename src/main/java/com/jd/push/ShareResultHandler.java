/*
 * Turns one result intent into a ShareResult and calls the callback once, synchronously.
 */
package com.jd.push;

import android.content.Intent;

/**
 * Reads a share result that comes back to the share screen in its intent (action 3 with extras
 * "result" 11/12/13, "transaction" and "msg") and hands it to the callback as a ShareResult.
 */
public class ShareResultHandler {

    public interface Callback {
        void onResponse(ShareResult result);
    }

    public void handleResultIntent(Intent intent, Callback callback) {
        // A null intent, a null callback or any other action is ignored, and the callback is not
        // called.
        if (intent == null || callback == null || intent.getIntExtra("action", 0) != 3) {
            return;
        }
        int result = intent.getIntExtra("result", 0);
        ShareResult shareResult = new ShareResult();
        // Example: result 13 gives code 1 (cancel). A missing extra reads as 0 and, like any other
        // unlisted value, gives -1.
        shareResult.code = result == 11 ? 0 : result == 13 ? 1 : result == 12 ? 2 : -1;
        shareResult.transaction = intent.getStringExtra("transaction");
        shareResult.message = intent.getStringExtra("msg");
        callback.onResponse(shareResult);
    }
}
