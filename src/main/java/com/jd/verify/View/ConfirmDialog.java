/*
 * Wraps a view built by the caller in a plain Dialog.
 */
package com.jd.verify.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog that holds a verification page.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, View content) {
        super(context);
        // Full width, with the height wrapping the content, so the page's own layout decides how
        // tall the dialog is.
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
