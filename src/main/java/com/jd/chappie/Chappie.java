package com.jd.chappie;

import android.app.Application;
import android.provider.Settings;

import com.jd.chappie.patch.AppClient;
import com.jd.chappie.patch.BackgroundListener;
import com.jd.chappie.server.ServerClient;
import com.jd.chappie.tinker.monitor.BackgroundMonitor;
import com.jd.chappie.tinker.service.ChappieResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot patch SDK entry: {@code Chappie.with(applicationLike).setAppKey(..)...init()}.
 */
public final class Chappie {

    public static final String SDK_VERSION = "1.0.0";
    private static final String TAG = "Chappie";

    private static ApplicationLike applicationLike;

    public interface ResultCallBack {
        void onPatchResult(PatchResult patchResult);
    }

    public interface RollbackCallBack {
        void onPatchRollback();
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public static Builder with(ApplicationLike like) {
        return new Builder(like);
    }

    public static final class Builder {
        private final ApplicationLike like;
        private String appKey;
        private String appSecret;
        private String userId;
        private String appChannel;
        private final List<String> ignoreChannels = new ArrayList<>();
        private boolean restartOnScreenOff;
        private boolean rollbackOnScreenOff;
        private ResultCallBack resultCallBack;
        private RollbackCallBack rollbackCallBack;

        Builder(ApplicationLike like) {
            this.like = like;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public Builder addIgnoreAppChannel(String channel) {
            ignoreChannels.add(channel);
            return this;
        }

        public Builder setPatchRestartOnScreenOff(boolean restart) {
            this.restartOnScreenOff = restart;
            return this;
        }

        public Builder setPatchResultCallback(ResultCallBack callBack) {
            this.resultCallBack = callBack;
            return this;
        }

        public Builder setPatchRollbackOnScreenOff(boolean rollback) {
            this.rollbackOnScreenOff = rollback;
            return this;
        }

        public Builder setPatchRollBackCallback(RollbackCallBack callBack) {
            this.rollbackCallBack = callBack;
            return this;
        }

        /**
         * Configures the SDK, installs Tinker with {@link ChappieResultService} and fetches the patch
         * on a worker thread. Without an ApplicationLike (the app was not started by
         * ChappieApplication) there is no Tinker to install, and nothing else is done.
         */
        public void init() {
            if (like == null || like.getApplication() == null) {
                TinkerLog.e(TAG, "no ApplicationLike: the app was not started by ChappieApplication");
                return;
            }
            applicationLike = like;
            final Application app = like.getApplication();
            AppClient.setAppContext(app);
            AppClient.setAppKey(appKey);
            AppClient.setUserId(userId);
            AppClient.setSdkVersion(SDK_VERSION);
            AppClient.setDeviceId(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
            AppClient.setAppChannel(appChannel);
            for (String channel : ignoreChannels) {
                AppClient.addIgnoredChannel(channel);
            }
            AppClient.setKillWhenBackground(rollbackOnScreenOff);
            AppClient.setRollbackCallback(rollbackCallBack);
            ChappieResultService.setPatchRestartOnScreenOff(restartOnScreenOff);
            ChappieResultService.setResultCallBack(resultCallBack);
            BackgroundMonitor.init(app);
            try {
                TinkerInstaller.install(like, new DefaultLoadReporter(app), new DefaultPatchReporter(app),
                        new DefaultPatchListener(app), ChappieResultService.class, new UpgradePatch());
            } catch (Throwable t) {
                TinkerLog.printErrStackTrace(TAG, t, "install tinker error");
            }
            if (AppClient.isAppChannelIgnored()) {
                TinkerLog.w(TAG, "channel %s is ignored, no patch fetch", appChannel);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BackgroundListener.resendCachedEvents();
                        new ServerClient().fetchPatch();
                    } catch (Throwable t) {
                        TinkerLog.printErrStackTrace(TAG, t, "fetch patch error");
                    }
                }
            }, "chappie-fetch").start();
        }
    }
}
