/*
 * Hosts a React Native module named by intent extras, and serves as the UiHost bridge for the push
 * package. onCreate copies the bundle and module names into fields and adds fixed loading flags to
 * the intent. It then hands off to the base activity, which reads the names back through
 * getReactEntity. Each onResume registers this instance with WebActivityHolder and fires the
 * single stored ResumeCallback, which register and unregister guard with the instance lock.
 */
package com.jd.jdreact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.react.ReactPackage;
import com.jd.pingou.UiHost;
import com.jd.push.ResumeCallback;
import com.jd.push.WebActivityHolder;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.jdreactFramework.activities.JDReactNativeBasePureActivity;
import com.weltetia.common.jdreactFramework.preload.JDReactModuleEntity;

public class JDReactActivity extends JDReactNativeBasePureActivity implements UiHost {

    private String moduleName;
    private String bundleName;

    private ResumeCallback callback;

    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Built on each call from the fields filled in onCreate, so both names are null if this runs
     * before onCreate.
     */
    @Override
    public JDReactModuleEntity getReactEntity() {
        //通过 JDReactModuleEntity 设置 bundleName和moduleName获取已经下载好的正确路径
        return new JDReactModuleEntity(bundleName, moduleName, new Bundle());
    }

    // RN模块开始创建时
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.jd.jdreact.JDReactActivity");
        //获取moduleName
        this.moduleName = getIntent().getStringExtra("moduleName");
        this.bundleName = getIntent().getStringExtra("bundleName");
        //putExtra一个key为type，值为4
        getIntent().putExtra("type", 4);
        //putExtra一个key为forceCheckUpdate，值为true 表示强同步
        getIntent().putExtra("forceCheckUpdate", true);
        //putExtra一个key为forceLoadAfterUpdateCheck，值为true 表示强制RN模块加载
        getIntent().putExtra("forceLoadAfterUpdateCheck", true);
        // The extras above are written before this call, so they are already on the intent when
        // the base onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume keeps the holder pointing at the activity most recently
        // brought to the front; JDReactHelperCallbackImpl.getCurrentMyActivity reads it back.
        WebActivityHolder.getInstance().setBridge(this);
        notifyResume();
    }

    private void notifyResume() {
        // With no callback registered, or one cleared by unregister or onDestroy, a resume does
        // nothing more.
        if (null != callback) {
            callback.onHostResume();
        }
    }

    // 是否是debug版本
    @Override
    public boolean isDebug() {
        return true;
    }

    // RN界面是否需要显示帮助
    @Override
    public boolean isHiden() {
        return true;
    }

    // 模块标题
    @Override
    public String getRNTitle() {
        return "";
    }

    // RN内跳转切页的处理方法
    @Override
    public boolean launchMpage(String targeturl) {
        return false;
    }

    // 上报页面pv
    @Override
    public void enablePV(boolean enable) {
    }

    // 页面跳转
    @Override
    public boolean launchActivityWithOpenapp(String targeturl) {
        return false;
    }

    // RN模块内创建分页
    @Override
    public Fragment createMFragement(String url) {
        return null;
    }

    // 是否显示loading
    @Override
    public boolean showLoading() {
        return true;
    }

    @Override
    public void clearImageMemory() {
    }

    // react-native 包
    @Override
    public ReactPackage getReactPackage() {
        return new JDReactModulePackage();
    }

    // 添加一个runnable到主线程执行
    @Override
    public void postOnUiThread(Runnable runnable) {
        // Posting is skipped once the activity is finishing, but a runnable already queued still
        // runs on the main looper afterwards.
        if (!isFinishing()) {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void registerResumeCallback(ResumeCallback callback) {
        synchronized (this) {
            this.callback = callback;
        }
    }

    @Override
    public void unregisterResumeCallback(ResumeCallback callback) {
        // Clears the one stored slot, whichever callback is passed in.
        synchronized (this) {
            this.callback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.callback = null;
    }
}
