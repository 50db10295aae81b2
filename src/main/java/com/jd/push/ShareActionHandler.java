/*
 * Answers title bar actions for the page held by a CommonWebUiBinder. Custom items navigate inside
 * the web view; share goes to the page's ShareHelper.
 */
package com.jd.push;

import android.text.TextUtils;
import android.view.View;

import com.jd.pingou.web.javainterface.impl.ShareHelper;

/**
 * Title bar taps of the page: the share button opens the share panel with what the page set
 * through ShareHelper, a custom popup item opens its jump URL.
 */
public class ShareActionHandler implements WebUiCallback {
    private final CommonWebUiBinder binder;

    public ShareActionHandler(CommonWebUiBinder binder) {
        this.binder = binder;
    }

    /** The "more" button was tapped; its popup shows itself. */
    @Override
    public void onMoreClicked() {
    }

    /** A custom popup item was picked. */
    @Override
    public void onCustomItemClicked(String jumpUrl) {
        // An empty or null jump URL is ignored.
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        // The binder's navigation handler sees the URL first; the web view loads it only when no
        // interceptor took it.
        if (!binder.getNavigationHandler().shouldInterceptUrl(binder.getWebView().getWebView(), jumpUrl)) {
            binder.getWebView().loadUrl(jumpUrl);
        }
    }

    /** The share button was tapped. */
    @Override
    public void onShareClicked(View view) {
        // Looks up the helper registered under the shareHelper name; when none is registered, the
        // tap does nothing.
        ShareHelper shareHelper = (ShareHelper) binder.javaInterfaces.get(WebJsConstants.JsInterfaceNames.shareHelper);
        if (shareHelper != null) {
            shareHelper.share();
        }
    }
}
