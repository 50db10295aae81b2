/*
 * Always reports back as handled: the web view's own back handling goes first, and otherwise the
 * screen finishes.
 */
package com.jd.push;

/**
 * Back from the title bar or the device: goes back in the page history, and closes the screen
 * when there is none.
 */
public class BackPressHandler implements BackPressListener {
    private final CommonWebUiBinder binder;

    public BackPressHandler(CommonWebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public boolean onBackPressed() {
        // A null web view skips straight to finishing.
        if (binder.getWebView() != null && binder.getWebView().handleBack()) {
            return true;
        }
        binder.finishActivity();
        return true;
    }
}
