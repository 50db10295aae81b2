/*
 * Callback receiving an on/off flag, or a context together with a JSON string.
 */
package com.jd.push;

import android.content.Context;

public interface WebCallback {
    void onToggle(boolean enable);

    void onResult(Context context, String json);
}
