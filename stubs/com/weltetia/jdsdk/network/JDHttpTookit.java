// Stands in for the maker's network SDK com.weltetia.jdsdk.network.JDHttpTookit (not served): it
// keeps the configuration it is initialized with and is then the engine that Http2PingSpec reads:
// runtime settings from the preferences file "jdhttp_runtime_config", ping timeouts logged.
package com.weltetia.jdsdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weltetia.jdsdk.network.dependency.IStatInfoConfig;

public class JDHttpTookit {

    private static JDHttpTookit engine;

    private final Context context;
    private final boolean printLog;
    private final String appId;
    private final String secretKey;
    private final IStatInfoConfig statInfoConfig;

    private JDHttpTookit(Builder builder) {
        context = builder.context.getApplicationContext();
        printLog = builder.printLog;
        appId = builder.appId;
        secretKey = builder.secretKey;
        statInfoConfig = builder.statInfoConfig;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static void initialize(JDHttpTookit toolkit) {
        engine = toolkit;
    }

    public static JDHttpTookit getEngine() {
        return engine;
    }

    public RuntimeConfig getRuntimeConfigImpl() {
        return new RuntimeConfig(context.getSharedPreferences("jdhttp_runtime_config", Context.MODE_PRIVATE));
    }

    public ExceptionReportDelegate getExceptionReportDelegate() {
        return new ExceptionReportDelegate();
    }

    public static class RuntimeConfig {
        private final SharedPreferences preferences;

        RuntimeConfig(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String getStringFromPreference(String key) {
            return preferences.getString(key, "");
        }
    }

    public static class ExceptionReportDelegate {
        public void reportHttp2PingTimeoutException(String host, String ip) {
            Log.w("JDHttpTookit", "http2 ping timeout " + host + " " + ip);
        }
    }

    public static class Builder {
        private final Context context;
        private boolean printLog;
        private String appId;
        private String secretKey;
        private IStatInfoConfig statInfoConfig;

        Builder(Context context) {
            this.context = context;
        }

        public Builder isPrintLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder setStatInfoConfigImpl(IStatInfoConfig statInfoConfig) {
            this.statInfoConfig = statInfoConfig;
            return this;
        }

        public JDHttpTookit build() {
            return new JDHttpTookit(this);
        }
    }
}
