/*
 * Base screen that wraps layout inflation with a single retry after freeing the bitmap cache and
 * applies status bar styling on each setContentView. It fans callbacks out to other code: resume
 * and destroy listeners registered from outside, activity results to every attached fragment, and
 * permission results to EasyPermissions. The listener lists are created on first add and are
 * copy-on-write, so a listener may add or remove itself while they are being iterated. A
 * main-looper Handler lets callers run work on the UI thread.
 */
package com.jd.pingou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jd.pingou.push.PushReceiver;
import com.jd.push.ActivityComponent;
import com.jd.push.lib.MixPushManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.weltetia.common.unification.statusbar.AndroidWorkaround;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;
import com.weltetia.jdsdk.utils.cache.GlobalImageCache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends FragmentActivity implements ActivityHost {

    /**
     * When true and the status bar is enabled, setStatusBar4Base receives 1 instead of
     * getStatusBarColor(); it only takes effect if set before setContentView, where the style is
     * applied.
     */
    public boolean translucentStatusBar = false;
    /**
     * Set to false before setContentView to skip the styling and call UnStatusBarTintUtil.cutout
     * instead.
     */
    public boolean statusBarEnabled = true;

    /**
     * Bound to the main looper whatever thread builds the activity, so post and postDelayed run
     * their work on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, int delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onAttach(ActivityComponent component) {

    }

    @Override
    public void onDetach(ActivityComponent component) {

    }

    public void closeActivity() {
        finish();
    }

    /**
     * Stays null until the first addDestroyListener, which onDestroy checks before iterating.
     */
    private List<DestroyListener> destroyListeners;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners run after super.onDestroy has returned, and null entries are skipped.
        if (destroyListeners != null) {
            for (DestroyListener destroyListener : destroyListeners) {
                if (destroyListener != null)
                    destroyListener.onDestroy();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Throwable is caught, so Errors such as running out of memory trigger the retry as well;
        // if the second attempt also throws, the exception reaches the caller and no styling is
        // applied.
        try {
            WrapContentViewLayout.wrapContentView(this, layoutResID);
        } catch (Throwable throwable) {
            // free the bitmap cache and retry once
            GlobalImageCache.getLruBitmapCache().clear();
            WrapContentViewLayout.wrapContentView(this, layoutResID);
        }

        // Styling comes after inflation because AndroidWorkaround.assistActivity needs the content
        // view returned by findViewById(android.R.id.content).
        applyStatusBarStyle();
        if (!statusBarEnabled) {
            UnStatusBarTintUtil.cutout(this);
        }
    }

    private List<BaseActivity.ResumeListener> resumeListeners;

    /**
     * Duplicates are not filtered, so a listener added twice runs twice on each resume.
     */
    public void addResumeListener(BaseActivity.ResumeListener resumeListener) {
        if (resumeListeners == null) {
            resumeListeners = new CopyOnWriteArrayList<>();
        }

        resumeListeners.add(resumeListener);
    }

    /**
     * Removing a listener that was never added, or removing before any add, does nothing.
     */
    public void removeResumeListener(BaseActivity.ResumeListener resumeListener) {

        if (resumeListeners != null) {
            resumeListeners.remove(resumeListener);
        }
    }

    public interface ResumeListener {
        void onResume2();
    }

    public void addDestroyListener(DestroyListener destroyListener) {
        if (destroyListeners == null) {
            destroyListeners = new CopyOnWriteArrayList<>();
        }

        destroyListeners.add(destroyListener);
    }

    public void removeDestroyListener(DestroyListener destroyListener) {

        if (destroyListeners != null) {
            destroyListeners.remove(destroyListener);
        }
    }

    public interface DestroyListener {
        public void onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Listeners run after super.onResume and before the push manager resumes; unlike the
        // destroy loop, a null entry here would throw.
        if (resumeListeners != null) {
            for (BaseActivity.ResumeListener resumeListener : resumeListeners) {
                resumeListener.onResume2();
            }
        }
        MixPushManager.onResume(this, PushReceiver.class);
    }

    public boolean isStatusBarEnabled() {
        // Both the utility's own check for this activity and the statusBarEnabled flag must allow
        // styling.
        return UnStatusBarTintUtil.isEnable(this) && statusBarEnabled;
    }

    public boolean isTranslucentStatusBar() {
        return translucentStatusBar;
    }

    /**
     * 设置状态栏样式
     */
    @SuppressLint("ResourceType")
    private void applyStatusBarStyle() {
        // Example: with both flags at their defaults (enabled, not translucent), the bar is set to
        // getStatusBarColor(), which is Color.WHITE unless a subclass overrides it.
        if (isStatusBarEnabled()) {
            if (isTranslucentStatusBar()) {
                UnStatusBarTintUtil.setStatusBar4Base(this, 1);
            } else {
                UnStatusBarTintUtil.setStatusBar4Base(this, getStatusBarColor());
            }

            AndroidWorkaround.assistActivity(findViewById(android.R.id.content), this);
        }
    }

    /**
     * 获取状态栏颜色
     */
    public int getStatusBarColor() {
        // Subclasses override this to change the color used when the bar is not translucent.
        return Color.WHITE;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment in the support manager gets the result, including fragments that did not
        // start the request, so each must check requestCode itself.
        if(getSupportFragmentManager().getFragments()!= null && getSupportFragmentManager().getFragments().size()>0){
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode,resultCode,data);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions receives this activity as the object whose permission callbacks it
        // dispatches.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }
}
