package com.jd.push;

import android.view.View;

/**
 * Taps on the page's title bar: the "more" button, a custom popup item, the share button.
 */
public interface WebUiCallback {
    void onMoreClicked();
    void onCustomItemClicked(String jumpUrl);
    void onShareClicked(View view);
}
