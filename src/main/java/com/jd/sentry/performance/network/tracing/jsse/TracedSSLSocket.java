/*
 * Applies stream and handshake tracing to the Harmony JSSE OpenSSL socket class, without the
 * per-call cost logging used by the Conscrypt variant. Both stream getters wrap the superclass
 * streams in traced types that share one PackageTimer. startHandshake records the latest handshake
 * duration in TimingRegistry and labels the timer with the host.
 */
package com.jd.sentry.performance.network.tracing.jsse;

import com.jd.sentry.performance.network.instrumentation.UrlUtils;
import com.jd.sentry.performance.network.timing.PackageTimer;
import com.jd.sentry.performance.network.timing.TimingRegistry;
import com.jd.sentry.performance.network.tracing.stream.TracedInputStream;
import com.jd.sentry.performance.network.tracing.stream.TracedOutputStream;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImpl;
import org.apache.harmony.xnet.provider.jsse.SSLParametersImpl;

public class TracedSSLSocket extends OpenSSLSocketImpl {
    public final static String TAG = TracedSSLSocket.class.getSimpleName();
    /**
     * One timer per socket, shared by every traced input and output stream this instance returns.
     */
    private PackageTimer metrics = new PackageTimer();
    /**
     * Overwritten on each handshake, so it holds only the most recent duration.
     */
    private int handshakeTime;
    /**
     * Remains null when only SSLParametersImpl is supplied, because that constructor never assigns
     * it.
     */
    private String host;

    protected TracedSSLSocket(String host, int port, InetAddress clientAddress, int clientPort,
                              SSLParametersImpl sslParameters) {
        super(host,port,clientAddress,clientPort,sslParameters);
        this.host=host;
    }

    protected TracedSSLSocket(String host, int port, SSLParametersImpl sslParameters) {
        super(host,port,sslParameters);
        this.host=host;
    }

    protected TracedSSLSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort,
                              SSLParametersImpl sslParameters) {
        super(address,port,clientAddress,clientPort,sslParameters);
        // The host is derived from the address by UrlUtils, not taken from a caller string.
        this.host = UrlUtils.getHostFromRoute(address);
    }

    protected TracedSSLSocket(InetAddress address, int port, SSLParametersImpl sslParameters) {
        super(address,port,sslParameters);
        this.host = UrlUtils.getHostFromRoute(address);
    }

    protected TracedSSLSocket(SSLParametersImpl sslParameters) {
        super(sslParameters);
    }


    @Override
    public final InputStream getInputStream() throws IOException {
        try {
            InputStream obj = super.getInputStream();
            if(obj==null)
                return null;
            else {
                if (Log.LOGSWITCH) {
                    Log.d(" getInputStream time:"+ (System.currentTimeMillis()));
                }
                // Only an untraced stream is wrapped; before wrapping, the timer's first-recorded
                // flag is cleared.
                if (!(obj instanceof TracedInputStream)) {
                    metrics.setFirstRecorded(false);
                    obj = new TracedInputStream(metrics, obj);
                }
                return obj;
            }
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.e("getInputStream error:" + e.getMessage());
            }
            // A failure anywhere above falls back to a fresh superclass call, and the returned
            // stream is untraced.
            return super.getInputStream();
        }
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        try {
            OutputStream obj = super.getOutputStream();
            if(obj==null)
                return null;
            else {
                if (Log.LOGSWITCH) {
                    Log.d(TAG," getOutputStream time:"+ (System.currentTimeMillis()));
                }
                // The output side wraps without touching the first-recorded flag.
                if(!(obj instanceof TracedOutputStream))
                    return new TracedOutputStream(metrics, obj);
                else
                    return obj;
            }
        } catch (IOException e) {
            if (Log.LOGSWITCH) {
                Log.e(TAG, "getOutputStream error:" + e.getMessage());
            }
            // Only IOException takes this fallback path; other exceptions propagate to the caller.
            return super.getOutputStream();
        }
    }

    @Override
    public final void startHandshake() throws IOException {
        try {
            long l = System.currentTimeMillis();
            super.startHandshake();
            // For example, a start at 5000 and an end at 5180 store 180 ms; if the handshake
            // throws, nothing is recorded.
            handshakeTime = (int) (System.currentTimeMillis() - l);
            if (Log.LOGSWITCH) {
                Log.d(" handshake time : " + handshakeTime);
            }
            TimingRegistry.putReadTiming(host, handshakeTime);
            metrics.setHostName(host);
        } catch (IOException ex) {
            throw ex;
        }
    }
}
