/*
 * Starts a chooser for ACTION_GET_CONTENT limited to openable items of the accepted types; the
 * context must be an Activity, because the result is requested under REQUEST_CODE.
 */
package com.jd.push;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Lets another app pick a file of the given type for the page; the result comes back under
 * REQUEST_CODE.
 */
public class ExternalOpener {
    public static final int REQUEST_CODE = 37;

    public static void open(Context context, String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // several types ("a/*;b/*") are passed as the MIME types extra, with */* as the main type
        String[] types = acceptType.split(";|,");
        intent.setType(types.length == 1 ? types[0] : "*/*");
        if (types.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        // When no app can handle the intent, only a warning is logged and nothing comes back to
        // the caller.
        try {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn("ExternalOpener", "no picker for " + acceptType);
        }
    }
}
