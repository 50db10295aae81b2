/*
 * Carries monitoring settings built through Builder. Creating the Builder already stores the
 * application on Sentry. build() then runs the private constructor, which checks for the main
 * process, applies the debug flag and initializes ReporterManager with a JdBaseReporterConfig
 * filled from the builder. It also creates block, network, WebView, Activity and start-up
 * strategies, copies and resets the start-up timer, and registers all five strategies. getDefault
 * skips all this and leaves every field null. The strategy getters then create instances lazily,
 * while the isEnable checks treat null as disabled.
 */
package com.jd.sentry;

import android.app.Application;

import com.jd.amon.sdk.JdBaseReporter.ReporterManager;
import com.jd.push.JdBaseReporterConfig;
import com.jd.sentry.performance.activity.core.ActivityPerfContext;
import com.jd.sentry.performance.block.BlockContext;
import com.jd.sentry.performance.block.filter.PackageNameUtil;
import com.jd.sentry.performance.network.setting.DefaultRequestIdentityResolver;
import com.jd.sentry.performance.network.setting.RequestIdentityResolver;
import com.jd.sentry.performance.startup.StartUpInfo;
import com.jd.sentry.performance.startup.StartupTimer;
import com.jd.sentry.strategy.ActivityStrategy;
import com.jd.sentry.strategy.BlockDetectStrategy;
import com.jd.sentry.strategy.BlockStrategy;
import com.jd.sentry.strategy.NetworkStrategy;
import com.jd.sentry.strategy.StartUpStrategy;
import com.jd.sentry.strategy.WebViewStrategy;

/**
 * 内部可配置项
 */
public class SentryConfig {

    /**
     * An instance field that starts false in each new object, so the constructor's check always
     * passes and every build() reruns the whole setup.
     */
    private boolean hasInitialized = false;

    private Application application;
    private boolean isMainProcess;

    /**
     * All use the common BlockDetectStrategy type; getActivityPerfContext and getBlockContext cast
     * to the concrete class the constructor assigns.
     */
    private BlockDetectStrategy activityStrategy;
    private BlockDetectStrategy blockDetectStrategy;
    private BlockDetectStrategy networkStrategy;
    private BlockDetectStrategy webviewStrategy;
    private BlockDetectStrategy startUpStrategy;
    private RequestIdentityResolver requestIdentityResolver;

    private SentryConfig() {
    }

    private SentryConfig(Builder builder) {
        if (!hasInitialized) {
            application = builder.application();

            // Must come after application is assigned, since the check reads it.
            isMainProcess = PackageNameUtil.isMainProcess(application);
            Sentry.setIsDebug(builder.isDebug());
            // appId, uuid and the other builder values are passed through unchanged, including
            // nulls when never set.
            JdBaseReporterConfig config = new JdBaseReporterConfig(builder.appId);
            config.setUuid(builder.uuid);
            config.setAccountId(builder.accountId);
            config.setAccountIdConfig(builder.accountIdConfig);
            config.setUuidConfig(builder.uuidConfig);
            config.setSdkVersion(BlockDetectStrategy.SDK_VERSION);
            // Runs before the strategies are created and registered below.
            ReporterManager.getInstance().init(application, config, builder.isDebug());
            //卡顿检查策略
            blockDetectStrategy = new BlockStrategy();
            //请求检查策略
            networkStrategy = new NetworkStrategy();
            //webview请求检查策略
            webviewStrategy = new WebViewStrategy();
            //自定义请求网络分析

            requestIdentityResolver = builder.requestIdentityResolver;
            //activity检查策略
            activityStrategy = new ActivityStrategy();
            //启动时间
            StartUpInfo.startTime = StartupTimer.getInstance().getStartTime();
            // Runs after the start time is copied into StartUpInfo; swapping the two lines would
            // store the value left by the reset.
            StartupTimer.getInstance().reset();
            startUpStrategy = new StartUpStrategy();
            // 注册策略
             ReporterManager.getInstance().registerStrategy(blockDetectStrategy);
             ReporterManager.getInstance().registerStrategy(networkStrategy);
             ReporterManager.getInstance().registerStrategy(webviewStrategy);
             ReporterManager.getInstance().registerStrategy(activityStrategy);
           ReporterManager.getInstance().registerStrategy(startUpStrategy);

            hasInitialized = true;
        }
    }

    /**
     * Has no application, so getApplication on it throws; Sentry.getSentryConfig uses it as the
     * fallback.
     */
    public static SentryConfig getDefault() {
        return new SentryConfig();
    }

    public static Builder newBuilder(Application application) {
        return new Builder(application);
    }


    /**
     * Lazily creates an ActivityStrategy; one created here is stored but not registered with
     * ReporterManager.
     */
    public BlockDetectStrategy getActivityStrategy() {
        if (null == activityStrategy) {
            activityStrategy = new ActivityStrategy();
        }
        return activityStrategy;
    }

    /**
     * Has no null check, so on a getDefault config it throws NullPointerException until
     * getActivityStrategy has filled the field.
     */
    public ActivityPerfContext getActivityPerfContext() {
        return ((ActivityStrategy) activityStrategy).getPerfContext();
    }

    public Application getApplication() {
        if (null == application) {
            throw new NullPointerException("Application is null, please check Sentry initialization!");
        }
        return application;
    }

    /**
     * 返回卡顿的设置
     */
    public BlockContext getBlockContext() {
        // Same precondition as getActivityPerfContext: blockDetectStrategy must be set, and only
        // BlockStrategy is assigned to it.
        return ((BlockStrategy) blockDetectStrategy).getBlockContext();
    }

    /**
     * As with the other getters, a strategy created here is stored but not registered.
     */
    public BlockDetectStrategy getBlockDetectStrategy() {
        if (null == blockDetectStrategy) {
            blockDetectStrategy = new BlockStrategy();
        }
        return blockDetectStrategy;
    }

    public BlockDetectStrategy getNetworkStrategy() {
        if (null == networkStrategy) {
            networkStrategy = new NetworkStrategy();
        }
        return networkStrategy;
    }

    /**
     * Falls back to DefaultRequestIdentityResolver when the builder set none, and keeps it for
     * later calls.
     */
    public RequestIdentityResolver getRequestIdentityResolver() {
        if (null == requestIdentityResolver) {
            requestIdentityResolver = new DefaultRequestIdentityResolver();
        }
        return requestIdentityResolver;
    }

    /**
     * 获取StartupStrategy
     */
    public BlockDetectStrategy getStartUpStrategy() {
        if (startUpStrategy == null) {
            startUpStrategy = new StartUpStrategy();
        }
        return startUpStrategy;
    }

    public BlockDetectStrategy getWebviewStrategy() {
        if (null == webviewStrategy) {
            webviewStrategy = new WebViewStrategy();
        }
        return webviewStrategy;
    }

    /**
     * Unlike the getters, these checks never create a strategy, so a null field reads as disabled.
     */
    public boolean isEnableActivityInstrument() {
        return activityStrategy != null && activityStrategy.isEnabled();
    }

    /**
     * 是否开启卡顿检测
     */
    public boolean isEnableBlockDetect() {
        return blockDetectStrategy != null && blockDetectStrategy.isEnabled();
    }

    public boolean isEnableNetworkInstrument() {
        return networkStrategy != null && networkStrategy.isEnabled();
    }

    public boolean isEnableStartUpTime() {
        return startUpStrategy != null && startUpStrategy.isEnabled();
    }

    public boolean isEnableWebViewInstrument() {
        return webviewStrategy != null && webviewStrategy.isEnabled();
    }

    public boolean isMainProcess() {
        return isMainProcess;
    }

    /**
     * Collects reporter and monitoring options. The setters only store values and return the same
     * builder for chaining, and all real work waits for build().
     */
    public static class Builder {
        private Application application;

        private BlockContext blockContext;
        private String uuid;
        private JdBaseReporterConfig.UuidConfig uuidConfig;
        private JdBaseReporterConfig.AccountIdConfig accountIdConfig;
        private String accountId;
        private String appId;
        private boolean isDebug = false;
        private RequestIdentityResolver requestIdentityResolver;

        /**
         * Storing the application on Sentry here lets Sentry.getApplication work as soon as
         * newBuilder is called.
         */
        private Builder(Application app) {
            Sentry.setApplication(app);
            application = app;
        }

        /**
         * Private, but the enclosing SentryConfig constructor reads it.
         */
        private boolean isDebug() {
            return isDebug;
        }

        public Application application() {
            return application;
        }

        /**
         * Each call creates a new SentryConfig and repeats reporter init and strategy
         * registration.
         */
        public SentryConfig build() {
            return new SentryConfig(this);
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setAccountIdConfig(JdBaseReporterConfig.AccountIdConfig config) {
            accountIdConfig = config;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setIsDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setRequestIdentityResolver(RequestIdentityResolver requestIdentityResolver) {
            this.requestIdentityResolver = requestIdentityResolver;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setUuidConfig(JdBaseReporterConfig.UuidConfig config) {
            uuidConfig = config;
            return this;
        }

    }

}
