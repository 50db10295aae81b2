/*
 * Checks the JavaScript bridges that WebActivity exposes to its page. Each test opens a
 * WebActivity through WebActivityTest.start, looks up an interface object by the name the page
 * would use and calls it as the page would. It then reads either views in the activity or the last
 * URL loaded into the ShadowWebView, where answers arrive as javascript: calls. Bridges that open
 * other screens (album, camera, login) are finished by feeding results through the activity
 * shadow, and uploads go to a MockWebServer.
 */
package com.jd.pingou.web.javainterface.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.pingou.R;
import com.jd.pingou.PGApp;
import com.jd.pingou.WebActivity;
import com.jd.pingou.WebActivityTest;
import com.jd.pingou.share.ShareActivity;
import com.jd.push.FileChooserChromeClient;
import com.jd.push.LoginSdkManager;
import com.jd.wjloginclient.LoginActivity;
import com.jd.wjloginclient.QrLoginTest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.weltetia.common.entity.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class WebJsInterfacesTest {

    /**
     * Runs the main-looper tasks that are due, where bridge calls queue their view changes and
     * page callbacks; every check of those follows this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageSetsItsTitleBar() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowWebView page = WebActivityTest.page(activity);
        View firstSeat = activity.findViewById(R.id.common_navi_first_seat);
        // The first seat is hidden until the page configures a custom bar that has a jump target.
        assertEquals(View.GONE, firstSeat.getVisibility());
        ((MobileNavi) page.getJavascriptInterface("MobileNavi")).configNavigationBar(
                "{\"type\":\"custom\",\"display\":\"show\",\"title\":\"Rules\",\"jump\":\"https://shop.example/r\"}");
        ((JSControlHelper) page.getJavascriptInterface("JSControlHelper")).setBackBtnVisible(false);
        idle();
        assertEquals(View.VISIBLE, firstSeat.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title_back).getVisibility());
    }

    @Test
    public void pageGetsTheDeviceDescription() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowWebView page = WebActivityTest.page(activity);
        ((WebJavaScript) page.getJavascriptInterface("JdAndroid")).getPhoneBasicInfo("onInfo");
        idle();
        String js = page.getLastLoadedUrl();
        // The answer calls the named function with one quoted JSON string containing status "0"
        // and the platform's Build.MODEL.
        assertTrue(js, js.startsWith("javascript:onInfo('{") && js.contains("\"status\":\"0\"")
                && js.contains("\"model\":\"" + android.os.Build.MODEL + "\""));
    }

    @Test
    public void shareButtonOpensTheSharePanelWithThePagesShareInfo() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowWebView page = WebActivityTest.page(activity);
        ((ShareHelper) page.getJavascriptInterface("shareHelper")).setShareInfo(
                "{\"title\":\"Deal\",\"url\":\"https://shop.example/d\",\"channel\":\"Wxfriends,CopyURL\"}");
        idle();
        View share = activity.findViewById(R.id.web_share_btn);
        // The click uses the info the page set earlier, and it starts ShareActivity with action 1
        // and that ShareInfo as a parcelable extra.
        share.performClick();
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(1, panel.getIntExtra("action", 0));
        assertEquals("https://shop.example/d", ((ShareInfo) panel.getParcelableExtra("shareInfo")).getUrl());
    }

    @Test
    public void uploadHandsTheServerAnswerToThePage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"img\":\"u1.jpg\"}"));
        server.start();
        File file = File.createTempFile("upload", ".jpg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("photo-bytes");
        }
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowWebView page = WebActivityTest.page(activity);
        // filesAddress is itself a JSON array sent as a string, so it is quoted into the outer
        // JSON; each entry gives a local file path and the form field name.
        String files = "[{\"filePath\":\"" + file.getAbsolutePath() + "\",\"serverRecName\":\"pic\"}]";
        ((AndroidUploadImg) page.getJavascriptInterface("androidUploadImg")).uploadFileByLocalAddress(
                "{\"filesAddress\":" + org.json.JSONObject.quote(files) + ",\"uploadUrl\":\""
                        + server.url("/upload") + "\",\"uploadCallbackName\":\"done\"}");
        // takeRequest waits up to five seconds for the upload, whose body has to contain the
        // file's text.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getBody().readUtf8().contains("photo-bytes"));
        // The upload answer comes back off the main thread, so this loop polls up to 50 times at
        // 100 ms until the page's done callback is loaded.
        for (int i = 0; i < 50 && !page.getLastLoadedUrl().startsWith("javascript:done"); i++) {
            Thread.sleep(100);
            idle();
        }
        // The server's JSON object is wrapped in an array and passed to done as one escaped,
        // quoted JSON string.
        assertEquals("javascript:done(\"[{\\\"img\\\":\\\"u1.jpg\\\"}]\");", page.getLastLoadedUrl());
        server.shutdown();
    }

    @Test
    public void uploadOfNoFilesAnswersThePage() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowWebView page = WebActivityTest.page(activity);
        ((AndroidUploadImg) page.getJavascriptInterface("androidUploadImg")).uploadFileByLocalAddress(
                "{\"filesAddress\":\"[]\",\"uploadCallbackName\":\"done\"}");
        idle();
        // An empty list still calls back with an empty array, with no server involved.
        assertEquals("javascript:done(\"[]\");", page.getLastLoadedUrl());
    }

    private static final class Picked implements ValueCallback<Uri[]> {
        /**
         * value starts as Uri.EMPTY, so a null afterwards shows the callback was called with null
         * rather than never called.
         */
        Uri[] value = {Uri.EMPTY};

        @Override
        public void onReceiveValue(Uri[] uris) {
            value = uris;
        }
    }

    private static WebChromeClient.FileChooserParams images() {
        // Minimal chooser params asking for images without capture; createIntent returns null, so
        // any album intent must come from the chooser itself.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return 1; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileInputGetsThePhotoPickedInTheAlbum() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        // Read permission is granted first, so the chooser opens the album instead of asking for
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FileChooserChromeClient chooser = (FileChooserChromeClient) activity.getWebView().getWebView().getWebChromeClient();
        Picked picked = new Picked();
        assertTrue(chooser.onShowFileChooser(activity.getWebView().getWebView(), picked, images()));
        ShadowActivity shadow = shadowOf(activity);
        Intent album = shadow.getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<LocalMedia> medias = new ArrayList<>();
        // The album reply lists media under the "selcteMedias" key, and a file under external
        // storage is expected back as a content URI of the app's FileProvider with an external
        // root.
        medias.add(new LocalMedia(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/p1.jpg").getPath(), true));
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selcteMedias", medias));
        assertEquals(1, picked.value.length);
        assertEquals("content://com.jd.pingou.fileProvider/external/DCIM/p1.jpg", picked.value[0].toString());
    }

    @Test
    public void singleFileInputGetsNothingWhenTheAlbumReturnsNoPhoto() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FileChooserChromeClient chooser = (FileChooserChromeClient) activity.getWebView().getWebView().getWebChromeClient();
        final Uri[] picked = {Uri.EMPTY};
        // The single-file openFileChooser path takes one Uri callback, and an empty album result
        // gives it null.
        chooser.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                picked[0] = uri;
            }
        }, "image/*", "");
        ShadowActivity shadow = shadowOf(activity);
        Intent album = shadow.getNextStartedActivity();
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selcteMedias", new ArrayList<LocalMedia>()));
        assertNull(picked[0]);
    }

    @Test
    public void fileInputWithoutStoragePermissionGetsNothingAndAsksForIt() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        FileChooserChromeClient chooser = (FileChooserChromeClient) activity.getWebView().getWebView().getWebChromeClient();
        Picked picked = new Picked();
        chooser.onShowFileChooser(activity.getWebView().getWebView(), picked, images());
        // Without the permission the callback gets null at once, and a permission request with
        // code 1000 is made instead of opening the album.
        assertNull(picked.value);
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void jumpWithTokenWithoutLoginOpensLoginAndJumpsAfterIt() throws Exception {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowWebView page = WebActivityTest.page(activity);
        ((JDAppUnite) page.getJavascriptInterface("JDAppUnite")).jumpWithToken("https://shop.example/deal?id=9");
        // With no login, the page is told through pingouWebviewNotification with state -1, and
        // LoginActivity is started.
        idle();
        assertEquals("javascript:pingouWebviewNotification({\"fromNative\":\"login\",\"state\":\"-1\",\"msg\":\"\"});",
                page.getLastLoadedUrl());
        ShadowActivity shadow = shadowOf(activity);
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // A login is made through the shared helper before the login result is delivered, so the
        // jump after RESULT_OK has a session to build the wjmpkey from.
        LoginSdkManager.getLoginHelper().loginWithToken("web-login", QrLoginTest.IGNORE);
        idle();
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent());
        idle();
        String jump = page.getLastLoadedUrl();
        // The final load carries a wjmpkey query and the target URL, UTF-8 encoded, as the to
        // parameter at the end.
        assertTrue(jump, jump.contains("?wjmpkey=") && jump.endsWith("&to=" + URLEncoder.encode("https://shop.example/deal?id=9", "utf-8")));
    }

    @Test
    public void cameraPhotoIsSavedAndItsPathGivenToThePage() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowWebView page = WebActivityTest.page(activity);
        ((StartCamera) page.getJavascriptInterface("JDClient")).startCamera("onPhoto");
        idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The camera reply carries a small bitmap under "data", the thumbnail extra of
        // ACTION_IMAGE_CAPTURE; the bridge saves it and reports a .jpg path with status "0".
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        String js = page.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onPhoto('{\"status\":\"0\",\"data\":\"") && js.contains(".jpg"));
    }
}
