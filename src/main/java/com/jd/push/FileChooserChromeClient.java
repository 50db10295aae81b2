/*
 * Answers a page's file inputs with native pickers and shows full-screen video for the X5 web
 * view. A file request stores its callback, either a single-Uri one from openFileChooser or a
 * Uri-array one from onShowFileChooser. It then launches the photo album, a record-or-pick dialog
 * or an external opener, depending on the accept type. The matching result is later passed to
 * onChooserResult, onFileChosen or onMediaSelected, which answer and clear the stored callback.
 * Full-screen video is wrapped in a black container on the activity's root layout unless X5
 * handles it. The context is cast to Activity throughout, so it must be one.
 */
package com.jd.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jd.pingou.R;
import com.jd.pingou.permission.PermissionHelper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.List;

public class FileChooserChromeClient extends WebChromeClient {
    final  String tag = FileChooserChromeClient.class.getSimpleName();
    /**
     * Pending callback from openFileChooser; it is set to null after each answer so the same
     * callback is never answered twice.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser, answered with a Uri array or null and then cleared
     * the same way.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    /**
     * Callback to notify when the custom view is hidden.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The custom view currently shown in full-screen.
     */
    private View customView;

    /**
     * Full-screen container with a black background. It will wrap our custom-view on display.
     */
    private FrameLayout fullScreenContainer;

    /**
     * Layout parameters that fill the parent.
     */
    private static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    
    public interface FullScreenListener {
        void onShow(View view);
        void onHide(View view);
    }
    /**
     * Notified on entering and leaving full screen, when non-null.
     */
    private FullScreenListener fullScreenListener;
    private Context context;

    public FileChooserChromeClient(Context context) {
        this.context = context;
    }

    /**
     * 兼容 < 5.0
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // Without storage permission, the callback is answered with null at once so the input is
        // released, and the permission is requested with request code 1000; the user has to start
        // the chooser again after granting it.
        if (PermissionHelper.hasPermissions((Activity) context,new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            startChooser(valueCallback, acceptType);
        } else {
            valueCallback.onReceiveValue(null);
            PermissionHelper.requestPermissions((Activity) context, "为了能选择文件，请允许读取存储卡权限！", 1000, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        }
    }

    /**
     * 兼容 >= 5.0
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        if (PermissionHelper.hasPermissions((Activity) context,new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            startChooserWithParams(valueCallback, fileChooserParams);
        } else {
            valueCallback.onReceiveValue(null);
            PermissionHelper.requestPermissions((Activity) context, "为了能选择文件，请允许读取存储卡权限！", 1000, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        }
        // Returns true in both branches, telling the web view that this client owns the callback,
        // which is answered here or later.
        return true;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // Grants exactly the estimated size as the new quota, so a database asking for more space
        // is not refused here.
        quotaUpdater.updateQuota(estimatedDatabaseSize);
    }

    private void startChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        fileCallback = valueCallback;
        // Single-file request: multi is false and the limit is 1, so an image chooser uses request
        // code 33.
        launchAlbum(acceptType, false, 1);
    }

    private void startChooserWithParams(ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        int countLimit;

        fileCallbacks = valueCallback;

        // MODE_OPEN allows one file and any other mode up to 9; multi is passed as true either
        // way, so image requests from here use code 34 and album video picks use 36.
        countLimit = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN ? 1 : 9;

        // Only the first accept type is used: for example, ["image/png", "video/mp4"] becomes
        // "image/png" and opens the image album. No accept types gives an empty string, which
        // launchAlbum replaces with its default.
        launchAlbum(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                && fileChooserParams.getAcceptTypes().length >= 1 ? fileChooserParams
                .getAcceptTypes()[0] : "", true, countLimit);
    }

    private void launchAlbum(String acceptType, boolean multi, int limitCount) {
        int requestCode = 0;

        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "image/*;video/*;audio/*";
        }
        if (isImageMime(acceptType)) {   // 图片
            // The request code marks the chooser kind for the activity result: 33 for a single
            // image, 34 for multiple images. The album options below are fixed except the
            // selection count.
            requestCode = multi ? 34 : 33;
            AlbumParam albumParam = new AlbumParam();
            albumParam.cameraOrVideoAction = 2;
            albumParam.loadCameraOrVideo = 1;
            albumParam.canSelectMediaCount = limitCount;
            albumParam.videoEditorAction = 0;
            albumParam.needEditorPic = false;
            Intent intent = new Intent(context, PhotoAlbumActivity.class);
            intent.putExtra("albumParam", albumParam);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else if (isVideoMime(acceptType)) {  // 视频
            // Video types let the user choose between recording and picking; the callback stays
            // pending until a result or a cancel arrives.
            showChooserDialog(acceptType, multi, limitCount);
        } else {
            // 其他类型文件
            ExternalOpener.open(context, acceptType);
        }
    }

    private void showChooserDialog(final String acceptType, final boolean multi, final int limitCount) {
        // Item order fixes the which index: 0 records a video, 1 opens the album.
        String[] items = {
                context.getString(R.string.video_from_camera),
                context.getString(R.string.choose_file)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choose_file_tip);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = null;

                int requestCode = 0;

                switch (which) {
                    case 0:
                        // A recorder result uses code 24 whatever the multi flag is.
                        requestCode = 24;
                        VideoParam videoParam = new VideoParam();
                        videoParam.recordFunctionControl = 1;
                        videoParam.recordMaxTime = 15;
                        intent = new Intent(context, VideoRecorderActivity.class);
                        intent.putExtra("videoParam", videoParam);

                        break;
                    case 1:
                        // An album pick uses 35 for a single file or 36 for several, with fixed
                        // video length bounds passed as strings.
                        requestCode = multi ? 36 : 35;

                        AlbumParam albumParam = new AlbumParam();
                        albumParam.cameraOrVideoAction = 0;
                        albumParam.loadCameraOrVideo = 2;
                        albumParam.canSelectMediaCount = limitCount;
                        albumParam.videoEditorAction = 0;
                        albumParam.needEditorPic = false;
                        albumParam.videoMinTime = "3";
                        albumParam.videoMaxTime = "15";

                        intent = new Intent(context, PhotoAlbumActivity.class);
                        intent.putExtra("albumParam", albumParam);
                        break;
                }

                // intent stays null only for an index other than 0 or 1.
                if (intent != null) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                // The callback to answer with null is chosen by SDK level, not by which field is
                // set, so on 5.0 and later only fileCallbacks is answered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// android 5.0以上

                    if (fileCallbacks != null) {
                        fileCallbacks.onReceiveValue(null);
                        fileCallbacks = null;
                    }
                } else {

                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }
            }
        });

        builder.show();
    }

    /**
     * Handles a recorder result. The callback is picked by SDK level, and success needs non-null
     * data and a resultCode equal to the expected code passed in. The path in the videoPath extra
     * becomes a file Uri. It returns early when nothing is pending, for example after
     * cancelPendingCallbacks.
     */
    public void onChooserResult(Intent data, int resultCode, int fileChooserReqCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// android 5.0以上
            if (fileCallbacks == null) {
                return;
            }

            if (data != null && resultCode == fileChooserReqCode) {
                String filePathFromUri = data.getStringExtra("videoPath");
                // An empty path answers null; every branch below ends by clearing the callback.
                if (!TextUtils.isEmpty(filePathFromUri)) {
                    fileCallbacks.onReceiveValue(new Uri[]{Uri.fromFile(new File(filePathFromUri))});
                } else {
                    fileCallbacks.onReceiveValue(null);
                }
                fileCallbacks = null;
            } else {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }
        } else {
            if (fileCallback == null) {
                return;
            }

            if (data != null && resultCode == fileChooserReqCode) {
                String filePathFromUri = data.getStringExtra("videoPath");
                if (!TextUtils.isEmpty(filePathFromUri)) {
                    fileCallback.onReceiveValue(Uri.fromFile(new File(filePathFromUri)));
                } else {
                    fileCallback.onReceiveValue(null);
                }

                fileCallback = null;
            } else {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    /**
     * Answers with the Uri in the result's data, resolved to a file path and rewrapped as a file
     * Uri. The callback is picked by multiFile, not by SDK level, and a Uri that does not resolve
     * to a path answers null.
     */
    public void onFileChosen(Intent data, int resultCode, int fileChooserReqCode,
                             boolean multiFile) {

        Uri result = null;

        if (multiFile) {

            if (fileCallbacks == null) {
                return;
            }

            if (data != null && resultCode == fileChooserReqCode) {
                result = data.getData();
            }

            if (result != null) {
                String filePathFromUri = FileUriUtils.getPathFromUri(context, result);
                if (!TextUtils.isEmpty(filePathFromUri)) {
                    fileCallbacks.onReceiveValue(new Uri[]{Uri.fromFile(new File(filePathFromUri))});
                } else {
                    fileCallbacks.onReceiveValue(null);
                }
            } else {
                fileCallbacks.onReceiveValue(null);
            }

            // Cleared on every path past the early return.
            fileCallbacks = null;

        } else {
            if (fileCallback == null) {
                return;
            }

            if (data != null && resultCode == fileChooserReqCode) {
                result = data.getData();
            }

            if (result != null) {
                String filePathFromUri = FileUriUtils.getPathFromUri(context, result);
                if (!TextUtils.isEmpty(filePathFromUri)) {
                    fileCallback.onReceiveValue(Uri.fromFile(new File(filePathFromUri)));
                } else {
                    fileCallback.onReceiveValue(null);
                }

            } else {
                fileCallback.onReceiveValue(null);
            }

            fileCallback = null;
        }
    }

    /**
     * Answers an album result from the list read under the key selcteMedias. In multi mode each
     * selected path becomes one array entry, so three picks give a Uri[3]. Missing data, a wrong
     * code, no extras or no list each answer null.
     */
    public void onMediaSelected(Intent data, int resultCode, int fileChooserReqCode, boolean multiFile) {
        Uri result = null;
        Uri[] results = null;

        if (multiFile) {

            if (fileCallbacks == null) {
                return;
            }

            if (data != null && resultCode == fileChooserReqCode) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    List<LocalMedia> localMedias = (List<LocalMedia>) bundle.get("selcteMedias");
                    if (localMedias != null) {
                        // Entries stay null when context is null.
                        results = new Uri[localMedias.size()];

                        for (int i = 0; i < localMedias.size(); i++) {
                            String path = localMedias.get(i).getPath();
                            if (context != null) {
                                try {

                                    // FileProvider content Uris, with authority packageName +
                                    // ".fileProvider", are used only when SDK_INT is above N (24),
                                    // so from API 25. An exception from the provider, such as a
                                    // path outside its configured roots, falls back to a file Uri.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) { // API 24 以上
                                        results[i] = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", new File(path));
                                    } else {
                                        results[i] = Uri.fromFile(new File(path));
                                    }

                                } catch (Exception e) {
                                    results[i] = Uri.fromFile(new File(path));
                                }
                            }
                        }
                    }
                }
            }

            fileCallbacks.onReceiveValue(results);
            fileCallbacks = null;

        } else {
            if (fileCallback == null) {
                return;
            }

            if (data != null && resultCode == fileChooserReqCode) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    List<LocalMedia> localMedias = (List<LocalMedia>) bundle.get("selcteMedias");
                    // Single mode keeps only the first selection; an empty list answers null.
                    if (localMedias != null && !localMedias.isEmpty()) {
                        result = FileUriUtils.getUriFromFile(new File(localMedias.get(0).getPath()));
                    }
                }
            }

            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

    /**
     * Answers both pending callbacks with null; does nothing when none is pending.
     */
    public void cancelPendingCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }

        if (fileCallbacks != null) {
            fileCallbacks.onReceiveValue(null);
            fileCallbacks = null;
        }
    }

    private boolean isImageMime(String acceptType) {
        boolean isImage = false;
        if (!TextUtils.isEmpty(acceptType)) {
            String[] types = acceptType.split(";|,");
            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    if (types[i].contains("image/")) {
                        isImage = true;
                    } else {
                        isImage = false;
                        break;
                    }
                }
            }
        }

        return isImage;
    }

    private boolean isVideoMime(String acceptType) {
        boolean isVideo = false;
        if (!TextUtils.isEmpty(acceptType)) {
            String[] types = acceptType.split(";|,");
            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    if (types[i].contains("video/")) {
                        isVideo = true;
                    } else {
                        isVideo = false;
                        break;
                    }
                }
            }
        }

        return isVideo;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
        // Both overloads only record and show the view; the requested orientation goes to super
        // alone.
        enterFullScreen(view, customViewCallback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        enterFullScreen(view, callback);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        exitFullScreen();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled.
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated without a parent, for display while the full-screen video loads.
        return LayoutInflater.from(context).inflate(R.layout.webview_fullscreen_load, null);
    }

    private void enterFullScreen(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // A second show request while a view is up is refused: the stored view and callback are
        // kept and the new view is not attached.
        if (customView != null && customViewCallback != null) {
            // A custom view is already being displayed, notify its callback
            customViewCallback.onCustomViewHidden();
            return;
        }
        // A null view or callback leaves full screen untouched.
        if (view == null || callback == null) {
            return;
        }
        this.customView = view;
        this.customViewCallback = callback;
        // Add the full-screen container to the app's top-level container
        addFullScreenView(view);

        if (fullScreenListener != null) {
            fullScreenListener.onShow(view);
        }
    }

    private void addFullScreenView(View view){
        // The fallback runs when X5 cannot load or the system WebView is forced. It sets the
        // window's fullscreen flag, wraps the view in a black frame and adds it over
        // R.id.root_layout, which must be a RelativeLayout. Exceptions are swallowed.
        if (QbSdk.canLoadX5(context) && !QbSdk.getIsSysWebViewForcedByOuter()) {
            // If X5 has been successfully initialized, do nothing
        } else {
            try {// Fall back to Android's internal, borderless full-screen mode
                setFullScreenFlag(false);
                RelativeLayout rootLayout =
                        (RelativeLayout) ((Activity) context).findViewById(R.id.root_layout);
                fullScreenContainer = new FrameLayout(context);
                fullScreenContainer.setBackgroundColor(Color.BLACK);
                fullScreenContainer.addView(customView, FULL_SCREEN_PARAMS);
                rootLayout.addView(fullScreenContainer, FULL_SCREEN_PARAMS);
            }catch (Exception e){}
        }
    }

    private void setFullScreenFlag(boolean clear){
        // true clears FLAG_FULLSCREEN and false sets it; the mask limits the change to that one
        // flag.
        if(clear){
            ((Activity) context).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            ((Activity) context).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void exitFullScreen() {
        // The container exists only on the fallback path; there the flag is cleared, the container
        // removed and customView set to null.
        if (fullScreenContainer != null) {
            try {
                setFullScreenFlag(true);
                ViewGroup rootLayout =
                        (ViewGroup) ((Activity) context).findViewById(R.id.root_layout);
                rootLayout.removeView(fullScreenContainer);
                fullScreenContainer = null;
                customView = null;
            } catch (Exception e) {}
        }

        if (fullScreenListener != null) {
            // Receives customView, which is already null if the fallback container was removed
            // just above.
            fullScreenListener.onHide(customView);
        }

        if (customViewCallback != null) {
            // The web view is told the view is hidden, and the callback is dropped, so
            // hideCustomViewIfShowing reports false afterwards.
            customViewCallback.onCustomViewHidden();
        }
        customViewCallback = null;
    }

    public boolean hideCustomViewIfShowing() {
        // Used for back presses: true means full screen was closed and the press is consumed.
        if (customView != null && customViewCallback != null) {
            exitFullScreen();
            return true;
        }
        return false;
    }
}
