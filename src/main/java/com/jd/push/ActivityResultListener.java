/*
 * Receives an activity result with its request code, result code and data.
 */
package com.jd.push;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
