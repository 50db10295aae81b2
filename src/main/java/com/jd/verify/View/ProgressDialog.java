/*
 * Dialog whose whole content is a default ProgressBar.
 */
package com.jd.verify.View;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Spinner shown while a verification page loads.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // The back key can dismiss it, so loading does not have to finish first.
        setCancelable(true);
    }
}
