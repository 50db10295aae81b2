/*
 * Provides a Volley-backed RequestManager for a Context. The public constructor only stores the
 * Context and switches Volley's debug logging. The builder path also pushes HTTP options, an
 * HTTP/2 ping spec and two interceptors into process-wide static slots on HttpConfig and
 * OkHttpStack, so building a second stack overwrites the first one's settings. Each
 * createRequestManager call makes a new VolleyRequestManager.
 */
package com.jd.push;

import android.content.Context;

import com.android.volley.VolleyLog;
import com.android.volley.toolbox.OkHttpStack;

import okhttp3.IHttp2PingSpec;
import okhttp3.Interceptor;

/**
 * 网络仓储实现，创建基于 Volley 的请求管理器。
 */
public class PushNetworkStack implements NetworkStackProvider {

    private final Context context;
    private boolean enabled;

    /**
     * 创建一个网络仓储。
     *
     * @param isDebug true表示debug模式，将打印详细网络日志。
     */
    public PushNetworkStack(Context context, boolean isDebug) {
        this.context = context;
        // VolleyLog.DEBUG is static, so this setting applies to every Volley user in the process.
        VolleyLog.DEBUG = isDebug;
    }

    private PushNetworkStack(PushNetworkStackBuilder builder) {
        this(builder.context, builder.debug);
        HttpConfig.getInstance().setOptions(builder.httpConfig);
        // Assigned even when the builder value is null, which clears any spec set earlier.
        OkHttpStack.http2PingSpec = builder.http2PingSpec;
        OkHttpStack.networkIntercepter = builder.networkInterceptor;
        OkHttpStack.sentryIntercepter = builder.sentryInterceptor;
        // The public constructor leaves this false; only the builder path sets it, with a builder
        // default of true.
        enabled = builder.enabled;
    }

    @Override
    public RequestManager createRequestManager() {
        // Each call builds a separate manager and therefore a separate RequestQueue through
        // RequestQueueFactory.
        return new VolleyRequestManager(context);
    }

    /**
     * Obtained through create(context); each setter returns the builder for chaining, and build()
     * applies the collected values through the private constructor.
     */
    public static class PushNetworkStackBuilder {
        private boolean debug;
        private IHttp2PingSpec http2PingSpec;
        private HttpConfig.HttpConfigOptions httpConfig;
        private Interceptor networkInterceptor;
        private Interceptor sentryInterceptor;
        private boolean enabled = true;
        private Context context;

        private PushNetworkStackBuilder(Context context) {
            this.context = context;
        }

        public static PushNetworkStackBuilder create(Context context) {
            return new PushNetworkStackBuilder(context);
        }

        public PushNetworkStackBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public PushNetworkStackBuilder setHttp2PingSpec(IHttp2PingSpec spec) {
            this.http2PingSpec = spec;
            return this;
        }

        public PushNetworkStackBuilder setHttpConfig(HttpConfig.HttpConfigOptions httpConfig) {
            this.httpConfig = httpConfig;
            return this;
        }

        public PushNetworkStackBuilder setSentryInterceptor(Interceptor interceptor) {
            sentryInterceptor = interceptor;
            return this;
        }

        public PushNetworkStack build() {
            return new PushNetworkStack(this);
        }
    }
}
