/*
 * Checks that an HTTP error for a page's icon does not fail a verification page. The test builds a
 * VerifyWebView with an empty cancel callback and a ProgressDialog, and counts onFailure calls
 * through a listener. It then calls the installed client's onReceivedHttpError directly with a
 * hand-built request. The page is expected to report no failure and to leave the dialog showing.
 */
package com.jd.verify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.jd.verify.View.ProgressDialog;
import com.jd.verify.View.VerifyCallback;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyWebViewTest {

    @Test
    public void aMissingIconDoesNotFailThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog progress = new ProgressDialog(activity);
        VerifyWebView page = new VerifyWebView(activity, new VerifyCallback() {
            @Override
            public void cancel() {
            }
        }, progress);
        // A one-element array lets the anonymous listener change a count that the test then reads.
        final int[] failures = {0};
        page.setNotifyListener(new VerifyNotifyListener() {
            @Override
            public void onFailure() {
                failures[0]++;
            }
        });
        // The dialog is shown before the error, so the last check can tell whether handling the
        // error dismissed it.
        progress.show();

        // the page's icon answers 404 while the page itself loads
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("https://verify.example/favicon.ico");
            }

            @Override
            public boolean isForMainFrame() {
                // Together with the icon URL, false here marks a request that is not for the main
                // frame.
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }, new WebResourceResponse("text/html", "utf-8", 404, "Not Found",
                Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0])));

        assertEquals(0, failures[0]);
        assertTrue(progress.isShowing());
    }
}
