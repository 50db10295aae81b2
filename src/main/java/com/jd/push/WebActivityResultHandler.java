/*
 * Routes each activity result by its request code. Camera and login results are handled first and
 * need no web view. Every other code goes to the web view's chrome client, and only when that
 * client is a FileChooserChromeClient. The handler keeps no state of its own: it reads the
 * binder's JS interfaces, web entity and web view on each call, so it always sees what the binder
 * holds at that moment.
 */
package com.jd.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jd.pingou.web.javainterface.impl.JDAppUnite;
import com.jd.pingou.web.javainterface.impl.StartCamera;
import com.tencent.smtt.sdk.WebChromeClient;

/**
 * Hands the results of the screens a page opened back to the page: the album, the video
 * recorder and external pickers answer the file chooser, the camera answers StartCamera, and a
 * login success lets the jump kept in syncingUri go on.
 */
public class WebActivityResultHandler {
    private final CommonWebUiBinder binder;

    public WebActivityResultHandler(CommonWebUiBinder binder) {
        this.binder = binder;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == StartCamera.REQUEST_CODE) {
            // The cast assumes the entry registered under the jdClient name is a StartCamera; a
            // missing entry drops the camera result silently.
            StartCamera camera = (StartCamera) binder.javaInterfaces.get(WebJsConstants.JsInterfaceNames.jdClient);
            if (camera != null) {
                camera.onResult(resultCode, intent);
            }
            return;
        }
        if (requestCode == JDAppUnite.REQUEST_LOGIN) {
            Uri syncingUri = binder.getWebEntity().syncingUri;
            // A cancelled login, or no pending jump in syncingUri, ends here without touching the
            // page.
            if (resultCode == Activity.RESULT_OK && syncingUri != null) {
                JsBridgeHelper.jumpToReturnUrl(binder, syncingUri);
            }
            return;
        }
        // The chooser results need the live X5 view; when the wrapper or its inner view is gone,
        // the result is dropped.
        if (binder.getWebView() == null || binder.getWebView().getWebView() == null) {
            return;
        }
        WebChromeClient client = binder.getWebView().getWebView().getWebChromeClient();
        if (!(client instanceof FileChooserChromeClient)) {
            return;
        }
        FileChooserChromeClient chooser = (FileChooserChromeClient) client;
        // Every case passes Activity.RESULT_OK as the value resultCode is compared against; codes
        // 33 and 35 differ from 34 and 36 only in the last flag given to onMediaSelected.
        switch (requestCode) {
            case 24:
                chooser.onChooserResult(intent, resultCode, Activity.RESULT_OK);
                break;
            case 33:
            case 35:
                chooser.onMediaSelected(intent, resultCode, Activity.RESULT_OK, false);
                break;
            case 34:
            case 36:
                chooser.onMediaSelected(intent, resultCode, Activity.RESULT_OK, true);
                break;
            case ExternalOpener.REQUEST_CODE:
                // the pending callback is the single or the array one, depending on the API level
                chooser.onFileChosen(intent, resultCode, Activity.RESULT_OK, true);
                chooser.onFileChosen(intent, resultCode, Activity.RESULT_OK, false);
                break;
            default:
                break;
        }
    }
}
