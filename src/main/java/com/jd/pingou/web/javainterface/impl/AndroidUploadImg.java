/*
 * Exposes one JavaScript call that hands the page's upload JSON, unchanged, to a new FileUploader
 * bound to the same screen. Parsing, uploading and the progress and result callbacks are all done
 * by FileUploader.
 */
package com.jd.pingou.web.javainterface.impl;

import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.FileUploader;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

/**
 * Uploads local files the page names and reports progress and results to its callbacks.
 */
public class AndroidUploadImg implements IJavaInterface {
    private final WebUiBinder binder;

    public AndroidUploadImg(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.androidUploadImg;
    }

    /**
     * json: {"filesAddress":"[{filePath, serverRecName, parm, uploadUrl}]", "uploadUrl",
     * "uploadCallbackName", "uploadProcessCallbackName"}.
     */
    @JavascriptInterface
    public void uploadFileByLocalAddress(String json) {
        // A new uploader for each call, so overlapping uploads keep no shared state in this class.
        new FileUploader(binder).startUpload(json);
    }
}
