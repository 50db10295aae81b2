/*
 * Applies stream and handshake tracing to the Harmony JSSE wrapper type, which sits over an
 * existing Socket. Traced input and output streams share one PackageTimer. Each startHandshake
 * adds its duration to a running total and stores that total in TimingRegistry under the host
 * given at construction.
 */
package com.jd.sentry.performance.network.tracing.jsse;

import com.jd.sentry.performance.network.timing.PackageTimer;
import com.jd.sentry.performance.network.timing.TimingRegistry;
import com.jd.sentry.performance.network.tracing.stream.TracedInputStream;
import com.jd.sentry.performance.network.tracing.stream.TracedOutputStream;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImplWrapper;
import org.apache.harmony.xnet.provider.jsse.SSLParametersImpl;

public class TracedSSLSocketWrapper extends OpenSSLSocketImplWrapper {
    public final static String TAG = TracedSSLSocketWrapper.class.getSimpleName();
    private PackageTimer metrics = new PackageTimer();
    /**
     * Total handshake time in milliseconds, starting at zero and only increased by startHandshake.
     */
    private int handshakeTime=0;
    private String host;

    protected TracedSSLSocketWrapper(Socket socket, String host, int port, boolean autoClose, SSLParametersImpl sslParameters) {
        super(socket, host, port, autoClose, sslParameters);
        // The host always comes from the caller's string here, never from an address.
        this.host=host;
    }

    @Override
    public final void close() throws IOException {
        // Pure delegation; marking it final keeps subclasses from changing close behaviour.
        super.close();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        try {
            InputStream obj = super.getInputStream();
            if(obj==null)
                return null;
            else {
                if (Log.LOGSWITCH) {
                    Log.d("getInputStream time:"+ (System.currentTimeMillis()));
                }
                // An already traced stream is returned unchanged; any other stream gets the
                // first-recorded flag cleared and then a wrapper over it.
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
            // After any exception, the raw stream from a repeated superclass call is returned
            // untraced.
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
                if(!(obj instanceof TracedOutputStream))
                    return new TracedOutputStream(metrics, obj);
                else
                    return obj;
            }
        } catch (IOException e) {
            if (Log.LOGSWITCH) {
                Log.e(TAG,"getOutputStream error:" + e.getMessage());
            }
            // On IOException the untraced superclass stream is returned; other exceptions
            // propagate.
            return super.getOutputStream();
        }
    }

    @Override
    public final void startHandshake() throws IOException {
        try {
            long l = System.currentTimeMillis();
            super.startHandshake();
            // handshake time accumulates over repeated handshakes on the wrapped socket
            handshakeTime = ((int) (System.currentTimeMillis() - l))+handshakeTime ;
            if (Log.LOGSWITCH) {
                Log.d("===> handshake time : " + handshakeTime);
            }
            // For example, handshakes of 200 ms and then 90 ms make the second call store 290
            // under the host.
            TimingRegistry.putReadTiming(host, handshakeTime);
            metrics.setHostName(host);
        } catch (IOException ex) {
            throw ex;
        }
    }

}
