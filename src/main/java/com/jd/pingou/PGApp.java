/*
 * Application class that prepares the process: attachBaseContext installs MultiDex and publishes
 * the static instance, then onCreate initializes the SDKs in a fixed order, covering patching, web
 * engine, push, performance monitoring, logging, crash reporting, config, images, upgrades,
 * analytics, location, networking, routing, security reporting, login refresh, the lifecycle
 * observer, the OkHttp client, app modules and the React framework. Several steps read the login
 * pin or the device UUID, so those helpers must work this early. SentryTimeWatcher brackets both
 * callbacks to time them.
 */
package com.jd.pingou;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.jd.chappie.Chappie;
import com.jd.chappie.loader.ChappieApplicationLike;
import com.jd.jdreact.JDReactHelperCallbackImpl;
import com.jd.pingou.push.PushReceiver;
import com.jd.push.AccountConfig;
import com.jd.push.AppModuleInitializer;
import com.jd.push.ChannelUtil;
import com.jd.push.DeviceInfoHelper;
import com.jd.push.HttpClient;
import com.jd.push.TencentLocationHelper;
import com.jd.push.LogUtils;
import com.jd.push.LoginSdkManager;
import com.jd.push.SecurityReporter;
import com.jd.push.StatInfoConfigFactory;
import com.jd.push.X5Initializer;
import com.jd.push.lib.MixPushManager;
import com.jd.sentry.Sentry;
import com.jd.sentry.SentryConfig;
import com.jd.sentry.performance.network.instrumentation.okhttp3.ShooterOkhttp3Instrumentation;
import com.weltetia.JdImageToolKit;
import com.weltetia.app.mall.bundle.mobileConfig.JDMobileConfig;
import com.weltetia.common.jdreactFramework.JDReactHelper;
import com.weltetia.common.jdreactFramework.utils.NetConfig;
import com.weltetia.common.unification.router.config.JDRouterConfig;
import com.weltetia.jdma.JDMaInterface;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdsdk.JdSdk;
import com.weltetia.jdsdk.network.JDHttpTookit;
import com.weltetia.sdk.jdcrashreport.JDCrashReportConfig;
import com.weltetia.sdk.jdcrashreport.JdCrashReport;
import com.weltetia.sdk.jdupgrade.JDUpgrade;
import com.weltetia.sdk.oklog.OKLog;
import com.weltetia.sdk.permission.PermissionHelper;
import com.weltetia.sdk.uuid.UUID;
import com.tencent.tinker.lib.service.PatchResult;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PGApp extends Application {

    /**
     * Assigned in attachBaseContext, so getInstance returns null only when called before that
     * point.
     */
    private static PGApp instance;

    public static PGApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        com.jd.sentry.SentryTimeWatcher.recordMethodTimeStart();
        super.attachBaseContext(base);

        // MultiDex must be installed before any class from a secondary dex file is loaded, which
        // is why it follows super.attachBaseContext directly.
        MultiDex.install(this);

        instance = this;
        com.jd.sentry.SentryTimeWatcher.recordMethodTimeEnd();
    }

    @Override
    public void onCreate() {
        com.jd.sentry.SentryTimeWatcher.recordMethodTimeStart();
        super.onCreate();

        // Patch setup runs before every other SDK in onCreate.
        initChappie();

        X5Initializer.initX5(this);

        MixPushManager.initConfiguration(getApplicationContext());
        // Incoming push messages are routed to PushReceiver; BaseActivity.onResume passes the same
        // class to MixPushManager.onResume.
        MixPushManager.register(this, PushReceiver.class);

            Sentry.initialize(SentryConfig.newBuilder(this)
                    .setAppId("YOUR_APP_ID")
                    .setIsDebug(false)
                    .setUuid(com.weltetia.sdk.uuid.UUID.readDeviceUUIDBySync(this))
                    .setAccountIdConfig(new AccountConfig.AccountIdProvider() {
                        @Override
                        public String getAccountId() {
                            // The pin is read each time the provider is asked, so the account id
                            // follows later logins.
                            return LoginSdkManager.getLoginHelper().getPin();
                        }
                    })
                    .build());
            OKLog.init(this);
            // Crash reporting starts after OKLog.init and after the performance monitor is
            // configured.
            initCrashReport();

            JDMobileConfig.getInstance().init(new JDMobileConfig.Builder(this)
                    .setAppId("YOUR_APP_ID")
                    .setIsUseBetaHost(false));

            JdImageToolKit.initialize(JdImageToolKit.newBuilder(getApplicationContext()).build());

        JdSdk.getInstance().setApplication(this);
        JdSdk.getInstance().setApplication(this);

        PermissionHelper.install(this);


        initUpGrade();


        initJDMA();
        TencentLocationHelper.getInstance().startLocation(this);


        initNet();
        initJDRouter();
        // SecurityReporter is initialized before AppLifeCycleListener is registered, because the
        // listener reports through it as soon as events arrive.
        SecurityReporter.init();

        LoginSdkManager.refreshA2();
        // addObserver brings the observer up to the current process state at once, so onCreate,
        // and onToForeground if the process is already started, fire during this call.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifeCycleListener());


        initOKHttpU();
        // Module initialization runs after HttpClient.init, so any module using HttpClient finds
        // it configured.
        AppModuleInitializer.init(this);


        getShareLoginConfig();


        JDReactHelper.newInstance().init(this, false);
        JDReactHelper.newInstance().setJDReactHelperCallback(new JDReactHelperCallbackImpl());
        NetConfig.init("jdpingou","jdpingou","YOUR_NETCONFIG_SECRET");

        DeviceInfoHelper.getPhoneInfoJson(this);
        com.jd.sentry.SentryTimeWatcher.recordMethodTimeEnd();
    }

    private void initOKHttpU() {

        // The builder is first passed through the network instrumentation and the returned object
        // is cast back to a builder before the timeouts are set.
        OkHttpClient.Builder builder = (OkHttpClient.Builder) ShooterOkhttp3Instrumentation.builderInit(new OkHttpClient.Builder());

        // 30 * 1000 ms gives 30 seconds for connecting and for reading; the write timeout keeps
        // the OkHttp default.
        OkHttpClient client = builder
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .build();

        HttpClient.init(client);

    }

    private void initChappie() {

        // The user id is the login pin read once here, so a later login does not change it.
        // Patches take effect on a restart when the screen turns off, while rollback does not wait
        // for screen-off, and builds from the "google" channel are skipped.
        Chappie.with(ChappieApplicationLike.getApplicationLike())
                .setAppKey("YOUR_APP_ID")
                .setAppSecret("YOUR_APP_SECRET")
                .setUserId(LoginSdkManager.getLoginHelper().getPin())
                .setAppChannel(ChannelUtil.getPartner())
                .addIgnoreAppChannel("google")
                .setPatchRestartOnScreenOff(true)
                .setPatchResultCallback(new Chappie.ResultCallBack() {
                    @Override
                    public void onPatchResult(PatchResult patchResult) {
                        // Patch results are only logged here.
                        LogUtils.warn("PGApp", "onPatchResult:" + patchResult);
                    }
                })
                .setPatchRollbackOnScreenOff(false)
                .setPatchRollBackCallback(new Chappie.RollbackCallBack() {
                    @Override
                    public void onPatchRollback() {
                        LogUtils.error("PGApp", "onPatchRollback: ");
                    }
                })
                .init();
    }


    /**
     * 应用升级检测
     */
    private void initUpGrade() {
        JDUpgrade.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        JDUpgrade.check(true);
    }

    private void initCrashReport() {
        JDCrashReportConfig config =
                new JDCrashReportConfig.Builder().setContext(getApplicationContext())
                        .setAppId("YOUR_APP_ID")
                        .addFilters("com.(jingdong|jd|nanchen.compresshelper|zbar.lib).\\S+")
                        .build();
        JdCrashReport.init(config);
    }


    private void initJDMA() {

        MaInitCommonInfo info = new MaInitCommonInfo();
        info.site_id = "YOUR_SITE_ID";
        info.app_device = "ANDROID";
        info.appv = "1.2.0";
        // appc is the string "576".
        info.appc = String.valueOf(576);
        info.channel = ChannelUtil.getPartner();
        // instance was assigned in attachBaseContext, so it is already non-null here.
        info.guid = UUID.readDeviceUUIDBySync(instance);


        // The protocol is accepted before init.
        JDMaInterface.acceptProtocol(true);
        JDMaInterface.init(this, info);
        JDMaInterface.setDebugMode(false);
    }

    private void initNet() {
        JDHttpTookit.initialize(JDHttpTookit.newBuilder(this)
                .isPrintLog(false)
                .setAppId("YOUR_APP_ID")
                .setSecretKey("YOUR_APP_SECRET")
                .setStatInfoConfigImpl(StatInfoConfigFactory.createStatInfoConfig())
                .build());
    }

    private void initJDRouter() {
        JDRouterConfig.config(JDRouterConfig.ConfigBuilder.create(false,"router")
                .isRouterOpen(true)
                .routerLog(new JDRouterConfig.RouterLog() {
                    // The router's debug, info and error logs go to LogUtils at the matching
                    // levels.
                    @Override
                    public void d(String tag, String s) {
                        LogUtils.debug(tag,s);
                    }

                    @Override
                    public void i(String tag, String s) {
                        LogUtils.info(tag,s);

                    }

                    @Override
                    public void e(String tag,String s) {
                        LogUtils.error(tag,s);

                    }
                })
                .routerClassLoader(new JDRouterConfig.RouterClassLoader() {
                    @Override
                    public Class<?> loadClass(String s) {
                        // Returns null when the class cannot be found through this application's
                        // class loader, after printing the stack trace, so the router gets null
                        // instead of an exception.
                        Class<?> clz = null;
                        try {
                            clz = PGApp.this.getClassLoader().loadClass(s);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }


                        return clz;
                    }
                }));

        // The package is registered after the config above has been applied.
        JDRouterConfig.registerPackage("com.jd.pingou.router");
    }

    private void getShareLoginConfig() {
        LoginSdkManager.getLoginHelperWithContext(this).getLoginConfig();

    }

}
