package com.jd.push;

import android.view.View;

/**
 * Lets the page UI ask for a reload, change the title, or show a custom view.
 */
public interface WebUiCallback {
    void onReload();
    void onTitleChanged(String title);
    void onCustomViewShown(View view);
}
