/*
 * Holds the page's latest share JSON and opens the share panel with it through ShareManager.
 * setShareInfo stores the JSON, then on the handler's thread either shares at once or enables the
 * title bar share button. callShare stores and shares in one step. A later share() call uses
 * whatever JSON was stored last.
 */
package com.jd.pingou.web.javainterface.impl;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.jd.pingou.share.ShareManager;
import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.CommonWebUiBinder;
import com.jd.push.WebJsConstants;

/**
 * Sharing of the page: the page sets what to share ({"title","content","url","imageUrl",
 * "channel"}), the title bar's share button or callShare opens the share panel with it.
 */
public class ShareHelper implements IJavaInterface {
    private final CommonWebUiBinder binder;
    /** true: the panel opens as soon as the page sets its share info; false: the share button shows. */
    private final boolean autoShare;
    private final Handler handler;
    /**
     * Written on the JavaScript thread and read in share() on the handler's thread; every call
     * overwrites it, so the last page call wins.
     */
    private String shareJson;

    public ShareHelper(CommonWebUiBinder binder, boolean autoShare, Handler handler) {
        this.binder = binder;
        this.autoShare = autoShare;
        this.handler = handler;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.shareHelper;
    }

    @JavascriptInterface
    public void setShareInfo(String json) {
        shareJson = json;
        // Posting defers the work, so when the runnable runs, shareJson may already hold a later
        // call's value.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (autoShare) {
                    share();
                } else {
                    binder.getWebView().setShareBtnState(true);
                }
            }
        });
    }

    @JavascriptInterface
    public void callShare(String json) {
        shareJson = json;
        handler.post(new Runnable() {
            @Override
            public void run() {
                share();
            }
        });
    }

    /** Opens the share panel with the page's share info; nothing without one. */
    public void share() {
        // Null until the page has called setShareInfo or callShare.
        if (shareJson != null) {
            ShareManager.getInstance().share(binder.getActivity(), shareJson);
        }
    }
}
