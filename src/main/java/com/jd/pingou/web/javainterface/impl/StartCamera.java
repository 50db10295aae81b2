/*
 * Lets a page take a photo. startCamera remembers the page's callback name and launches the system
 * camera under REQUEST_CODE. The activity-result path then calls onResult, which saves the
 * returned bitmap as a JPEG in the cache directory. The named callback gets the file path, or a
 * failure status. Only one request is tracked: a second startCamera before the result overwrites
 * the callback name.
 */
package com.jd.pingou.web.javainterface.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.JsBridgeHelper;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo for the page with the device camera; the page's callback gets the path of the
 * saved picture (status "0") or status "-1".
 */
public class StartCamera implements IJavaInterface {
    /**
     * The activity-result handler has to route this request code to onResult.
     */
    public static final int REQUEST_CODE = 38;
    private final WebUiBinder binder;
    private String callbackName;

    public StartCamera(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.jdClient;
    }

    @JavascriptInterface
    public void startCamera(String callbackName) {
        this.callbackName = callbackName;
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                binder.getActivity().startActivityForResult(
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
            }
        });
    }

    /** The camera's answer, handed on by the binder's activity-result handler. */
    public void onResult(int resultCode, Intent data) {
        String result = JsBridgeHelper.buildStatusJson(false);
        // Without EXTRA_OUTPUT the capture intent returns its picture as a Bitmap in the "data"
        // extra; a cancelled capture gives no bitmap, which keeps the failure status.
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (resultCode == Activity.RESULT_OK && photo != null) {
            // The timestamp gives every shot its own file name; nothing here deletes older files.
            File file = new File(binder.getActivity().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 on JPEG's 0 to 100 scale.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                result = JsBridgeHelper.buildResultJson("0", file.getAbsolutePath(), "success");
            } catch (Exception e) {
                // A write failure falls back to the failure status, though the file may already be
                // partly written.
                result = JsBridgeHelper.buildStatusJson(false);
            }
        }
        JsBridgeHelper.sendJsonToJs(binder, callbackName, result);
    }
}
