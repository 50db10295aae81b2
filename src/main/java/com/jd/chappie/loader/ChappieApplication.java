/*
 * Stands in as the manifest Application in a Tinker setup and hands the app over to the
 * Application class named in the manifest meta-data CHAPPIE_APPLICATION. attachBaseContext creates
 * that real Application, gives it this object's base context and plugs it into the Tinker
 * delegate. onCreate then rewrites the framework's references from this object to it by
 * reflection, and runs Tinker's start-up, the real onCreate and a static ExtraIniter.onCreate.
 * Once onCreate sets applicationReplaced, the lifecycle, registration and resource calls below are
 * forwarded to the real Application.
 */
package com.jd.chappie.loader;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tinker.loader.TinkerLoader;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareReflectUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class ChappieApplication extends TinkerApplication {

    /**
     * Null until attachBaseContext succeeds. A failure there throws, so once attach has completed
     * it is non-null.
     */
    private Application realApplication;
    /**
     * Cache for getManifestApplication; only a found, non-null name is reused.
     */
    private String manifestApplicationName = null;
    /**
     * Set in onCreate even when the reflection there fails. It gates every forwarding method below
     * except createPackageContext.
     */
    private boolean applicationReplaced = false;

    public ChappieApplication() {
        // Passes Tinker flags value 7, ChappieApplicationLike as the delegate, TinkerLoader as the
        // loader and false for the load-verify flag. The delegate name must match the one looked
        // up in attachBaseContext.
        super(7, "com.jd.chappie.loader.ChappieApplicationLike"
                , TinkerLoader.class.getName(), false);
    }

    /**
     * 更换Application
     */
    @Override
    public void attachBaseContext(Context base) {
        // Runs Tinker's attach first. The delegate lookup below expects a ChappieApplicationLike
        // to have been constructed by then.
        super.attachBaseContext(base);

        try {
            //读取manifest中配置的CHAPPIE_APPLICATION
            String applicationName = getManifestApplication(this);
            if (applicationName != null) {
                // getClassLoader still returns this object's own loader here because
                // applicationReplaced is false. Passing false defers static initialisers until
                // newInstance, and the class needs a public no-argument constructor.
                Class clz = Class.forName(applicationName, false, getClassLoader());
                Constructor c = clz.getConstructor();
                realApplication = (Application) c.newInstance();
            } else {
                //端内集成SDK需要配置CHAPPIE_APPLICATION
                throw new RuntimeException("can get real application from manifest!");
            }
        } catch (Exception e) {
            // Any failure, including a missing CHAPPIE_APPLICATION entry, aborts start-up with an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        if (realApplication != null) {//do some hacking things
            //replace application instances in ApplicationLike
            try {
                String delegateClassName = "com.jd.chappie.loader.ChappieApplicationLike";
                Class<?> delegateClass = Class.forName(delegateClassName, false, this.getClassLoader());
                Log.i("Chappie.Application", "replaceApplicationForApplicationLike delegateClass:" + delegateClass);
                // getApplicationLike is static, so the argument to invoke is ignored. It returns
                // the instance that the ChappieApplicationLike constructor stored.
                Object likeObject = delegateClass.getDeclaredMethod("getApplicationLike").invoke(delegateClass);
                // Points the delegate's application field, searched up its class hierarchy, at the
                // real Application. A failure here is only logged, and start-up continues.
                ShareReflectUtil.findField(delegateClass, "application").set(likeObject, realApplication);
            } catch (Throwable e) {
                Log.e("Chappie.Application", "replaceApplicationForApplicationLike exception", e);
            }
            try {
                //attach base context
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(realApplication, base);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * 正式启动SDK流程
     */
    @Override
    public void onCreate() {
        //hack system loadedApk instance to real application
        if (realApplication != null) {
            // Swaps the framework's references to this object for the real Application, in this
            // order: the initial application, the all-applications list, then each LoadedApk.
            try {
                Application oldApp = this;
                Application newApp = realApplication;
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = ShareReflectUtil.getActivityThread(this, activityThreadClass);
                Field mInitialApplicationField = activityThreadClass.getDeclaredField("mInitialApplication");
                mInitialApplicationField.setAccessible(true);
                // Replaced only if the field still points at this object.
                Application boundaryApp = (Application) mInitialApplicationField.get(activityThread);
                if (newApp != null) {
                    if (boundaryApp == oldApp) {
                        mInitialApplicationField.set(activityThread, newApp);
                    }
                }
                if (newApp != null) {//replace applications
                    Field mAllApplicationsField = activityThreadClass.getDeclaredField("mAllApplications");
                    mAllApplicationsField.setAccessible(true);
                    // Entries are compared by identity, so only this instance is swapped and
                    // others stay untouched.
                    List<Application> mAllApplications = (List<Application>) mAllApplicationsField.get(activityThread);
                    for (int i = 0; i < mAllApplications.size(); i++) {
                        if (mAllApplications.get(i) == oldApp) {
                            mAllApplications.set(i, newApp);
                        }
                    }
                }
                // Falls back to the ActivityThread$PackageInfo class name when LoadedApk does not
                // exist.
                Class<?> loadedApkClass = null;
                try {
                    loadedApkClass = Class.forName("android.app.LoadedApk");
                } catch (ClassNotFoundException e) {
                    loadedApkClass = Class.forName("android.app.ActivityThread$PackageInfo");
                }
                Field mApplicationField = loadedApkClass.getDeclaredField("mApplication");
                mApplicationField.setAccessible(true);
                Field mLoadedApkField = null;
                try {
                    // When Application has no mLoadedApk field, only the LoadedApk side is updated
                    // below.
                    mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
                } catch (NoSuchFieldException e) {
                    //ignore
                }
                // Both maps are read as package name to a weak reference to a LoadedApk. Entries
                // whose reference has been cleared are skipped.
                String[] fieldNames = {"mPackages", "mResourcePackages"};
                for (String fieldName : fieldNames) {
                    Field field = activityThreadClass.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object value = field.get(activityThread);
                    for (Map.Entry<String, WeakReference<?>> entry
                            : ((Map<String, WeakReference<?>>) value).entrySet()) {
                        Object loadedApk = entry.getValue().get();
                        if (loadedApk == null) {
                            continue;
                        }
                        Object mApplication = mApplicationField.get(loadedApk);
                        if (mApplication == oldApp) {
                            if (newApp != null) {
                                mApplicationField.set(loadedApk, newApp);
                            }
                            if (newApp != null && mLoadedApkField != null) {
                                // Gives the real Application the same LoadedApk back-reference
                                // that this object had.
                                mLoadedApkField.set(newApp, loadedApk);
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
                // A reflection failure stops the remaining swaps but is only logged.
                // applicationReplaced is still set afterwards, so forwarding begins regardless.
                Log.e("Chappie.Application", "Error, reflect Application fail", ignored);
            }
            applicationReplaced = true;
        }
        // Tinker's onCreate runs after the swap and before the real Application's onCreate.
        super.onCreate();
        if (realApplication != null) {
            //传播onCreate
            realApplication.onCreate();
        }
        Class clz = null;
        try {
            ClassLoader loader = this.getClassLoader();
            // Optional hook: a static no-argument onCreate on ExtraIniter, loaded through the now
            // forwarded class loader. If the class or method is absent, the failure is only
            // logged.
            clz = loader.loadClass("com.jd.chappie.loader.ExtraIniter");
            Method onCreateMethod = clz.getDeclaredMethod("onCreate");
            onCreateMethod.setAccessible(true);
            onCreateMethod.invoke(null);
        } catch (Throwable e) {
            Log.e("Chappie.Application", "onCreate: reflect ExtraIniter fail", e);
        }
    }

    /**
     * 获得包Context
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Unlike the methods below, this is not gated on applicationReplaced. It forwards as soon
        // as attachBaseContext has created the real Application, and a null result falls back to
        // the real Application itself.
        if (realApplication != null) {
            Context wrap = realApplication.createPackageContext(packageName, flags);
            if (wrap != null) {
                return wrap;
            }
            return realApplication;
        } else {
            return super.createPackageContext(packageName, flags);
        }
    }


    /**
     * Reads CHAPPIE_APPLICATION from the manifest meta-data and caches a found name. It returns
     * null when the entry is absent, and also when there is no meta-data bundle, because the
     * resulting exception is caught.
     */
    private String getManifestApplication(Context context) {
        if (manifestApplicationName != null) {
            return manifestApplicationName;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            Object ret = bundle.get("CHAPPIE_APPLICATION");
            if (ret != null) {
                manifestApplicationName = String.valueOf(ret);
            } else {
                manifestApplicationName = null;
            }
        } catch (Exception e) {
            Log.e("Chappie.Application", "getManifestApplication exception", e);
            return null;
        }
        Log.i("Chappie.Application", "with app application from manifest applicationName:" + manifestApplicationName);
        return manifestApplicationName;
    }

    /**
     * Every forwarding method below follows one rule. The real Application handles the call only
     * after onCreate has set applicationReplaced. Earlier, including during attachBaseContext,
     * this object's own implementation runs.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (applicationReplaced && realApplication != null) {
            realApplication.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    public void onLowMemory() {
        if (applicationReplaced && realApplication != null) {
            realApplication.onLowMemory();
        } else {
            super.onLowMemory();
        }
    }

    @TargetApi(14)
    public void onTrimMemory(int level) {
        if (applicationReplaced && realApplication != null) {
            realApplication.onTrimMemory(level);
        } else {
            super.onTrimMemory(level);
        }
    }

    public void onTerminate() {
        if (applicationReplaced && realApplication != null) {
            realApplication.onTerminate();
        } else {
            super.onTerminate();
        }
    }

    public Intent registerReceiver(
            BroadcastReceiver receiver, IntentFilter filter) {
        if (applicationReplaced && realApplication != null) {
            return realApplication.registerReceiver(receiver, filter);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (applicationReplaced && realApplication != null) {
            realApplication.unregisterReceiver(receiver);
        } else {
            super.unregisterReceiver(receiver);
        }
    }

    public boolean bindService(Intent service, ServiceConnection conn,
                               int mode) {
        if (applicationReplaced && realApplication != null) {
            return realApplication.bindService(service, conn, mode);
        } else {
            return super.bindService(service, conn, mode);
        }
    }

    public void unbindService(ServiceConnection conn) {
        if (applicationReplaced && realApplication != null) {
            realApplication.unbindService(conn);
        } else {
            super.unbindService(conn);

        }
    }

    @TargetApi(14)
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        if (applicationReplaced && realApplication != null) {
            realApplication.registerComponentCallbacks(callback);
        } else {
            super.registerComponentCallbacks(callback);
        }
    }

    @TargetApi(14)
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        if (applicationReplaced && realApplication != null) {
            realApplication.unregisterComponentCallbacks(callback);
        } else {
            super.unregisterComponentCallbacks(callback);
        }
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallbacks(
            Application.ActivityLifecycleCallbacks callback) {
        if (applicationReplaced && realApplication != null) {
            realApplication.registerActivityLifecycleCallbacks(callback);
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }
    }

    @TargetApi(14)
    public void unregisterActivityLifecycleCallbacks(
            Application.ActivityLifecycleCallbacks callback) {
        if (applicationReplaced && realApplication != null) {
            realApplication.unregisterActivityLifecycleCallbacks(callback);
        } else {
            super.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    @TargetApi(18)
    public void registerOnProvideAssistDataListener(
            Application.OnProvideAssistDataListener callback) {
        if (applicationReplaced && realApplication != null) {
            realApplication.registerOnProvideAssistDataListener(callback);
        } else {
            super.registerOnProvideAssistDataListener(callback);
        }
    }

    @TargetApi(18)
    public void unregisterOnProvideAssistDataListener(
            Application.OnProvideAssistDataListener callback) {
        if (applicationReplaced && realApplication != null) {
            realApplication.unregisterOnProvideAssistDataListener(callback);
        } else {
            super.unregisterOnProvideAssistDataListener(callback);
        }
    }

    public Resources getResources() {
        if (applicationReplaced && realApplication != null) {
            return realApplication.getResources();
        }
        return super.getResources();
    }

    /**
     * Before the switch this returns this object's own loader, which attachBaseContext relies on
     * when resolving the real Application class. After the switch it returns the real
     * Application's loader.
     */
    public ClassLoader getClassLoader() {
        if (applicationReplaced && realApplication != null) {
            return realApplication.getClassLoader();
        }
        return super.getClassLoader();
    }

    public AssetManager getAssets() {
        if (applicationReplaced && realApplication != null) {
            return realApplication.getAssets();
        }
        return super.getAssets();
    }

    public ContentResolver getContentResolver() {
        if (applicationReplaced && realApplication != null) {
            return realApplication.getContentResolver();
        }
        return super.getContentResolver();
    }

    public Object getSystemService(String name) {
        if (applicationReplaced && realApplication != null) {
            return realApplication.getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @TargetApi(23)
    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        if (applicationReplaced && realApplication != null) {
            return realApplication.getSystemServiceName(serviceClass);
        }
        return super.getSystemServiceName(serviceClass);
    }
}
