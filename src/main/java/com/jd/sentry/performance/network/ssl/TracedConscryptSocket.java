/*
 * Extends the platform Conscrypt OpenSSL socket so that its streams and its handshake are timed.
 * Each instance owns one PackageTimer. getInputStream and getOutputStream wrap the socket's
 * streams in traced streams that share that timer. startHandshake measures the handshake in
 * milliseconds, stores the result in TimingRegistry under the host, and stamps that host onto the
 * timer. The host is captured at construction, so it is set before any handshake runs.
 */
package com.jd.sentry.performance.network.ssl;

import com.android.org.conscrypt.OpenSSLSocketImpl;
import com.android.org.conscrypt.SSLParametersImpl;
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

public class TracedConscryptSocket extends OpenSSLSocketImpl {
    public final static String TAG = TracedConscryptSocket.class.getSimpleName();
    /**
     * Single timer shared by every stream wrapper this socket hands out, so reads and writes on
     * one connection report into the same record.
     */
    private PackageTimer metrics = new PackageTimer();
    /**
     * Duration of the latest handshake in milliseconds; each handshake overwrites it rather than
     * adding to it.
     */
    private int handshakeTime;
    /**
     * Host key for TimingRegistry; it stays null after the parameters-only constructor, since
     * nothing else assigns it.
     */
    private String host;

    protected TracedConscryptSocket(SSLParametersImpl sslParameters) {
        super(sslParameters);
    }

    protected TracedConscryptSocket(String host, int port, SSLParametersImpl sslParameters) {
        super(host,port,sslParameters);
        this.host = host;
    }

    protected TracedConscryptSocket(String host, int port, InetAddress clientAddress, int clientPort,
                                    SSLParametersImpl sslParameters) {
        super(host,port,clientAddress,clientPort,sslParameters);
        this.host=host;
    }

    protected TracedConscryptSocket(InetAddress address, int port, SSLParametersImpl sslParameters) {
        super(address,port,sslParameters);
        // For address-based construction the host is derived from the InetAddress by UrlUtils
        // instead of coming from a caller string.
        this.host = UrlUtils.getHostFromRoute(address);
    }


    protected TracedConscryptSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort,
                              SSLParametersImpl sslParameters) {
        super(address,port,clientAddress,clientPort,sslParameters);
        this.host = UrlUtils.getHostFromRoute(address);
    }


    @Override
    public final InputStream getInputStream() throws IOException {
        long startTime = System.currentTimeMillis();
        try {
            InputStream obj = super.getInputStream();
            if(obj==null)
                return null;
            else {
                if (Log.LOGSWITCH) {
                    Log.d(" getInputStream time:"+ (System.currentTimeMillis()));
                }
                // A stream that is already the traced type is returned unchanged, so it is never
                // wrapped twice; otherwise the timer's first-recorded flag is cleared before a new
                // wrapper is built around it.
                if (!(obj instanceof TracedInputStream)) {
                    metrics.setFirstRecorded(false);
                    long endTime = System.currentTimeMillis();
                    if (Log.LOGSWITCH)
                    {
                        Log.d("ShooterDebugLog", "CustomOpenSSLSocketImpl --> getInputStream(), cost : " +(endTime - startTime) + " ,ms");
                    }
                    obj = new TracedInputStream(metrics, obj);
                }
                return obj;
            }
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.e("getInputStream error:" + e.getMessage());
            }
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
            {
                Log.d("ShooterDebugLog", "CustomOpenSSLSocketImpl --> getInputStream(), cost : " +(endTime - startTime) + " ,ms");
            }
            // Any exception from the wrapping path leads to a second superclass call, which
            // returns the raw, untraced stream; if that call also throws, its exception reaches
            // the caller.
            return super.getInputStream();
        }
    }
    @Override
    public final OutputStream getOutputStream() throws IOException {
        long startTime = System.currentTimeMillis();
        try {
            OutputStream obj = super.getOutputStream();
            if(obj==null){
                long endTime = System.currentTimeMillis();
                if (Log.LOGSWITCH)
                {
                    Log.d("ShooterDebugLog", "CustomOpenSSLSocketImpl --> getOutputStream(), cost : " +(endTime - startTime) + " ,ms");
                }
                return null;
            }
            else {
                if (Log.LOGSWITCH) {
                    Log.d(TAG," getOutputStream time:"+ (System.currentTimeMillis()));
                }

                // Unlike getInputStream, this path leaves the first-recorded flag alone; an
                // already traced stream passes through, and any other stream is wrapped with the
                // shared timer.
                if(obj instanceof TracedOutputStream){
                    long endTime = System.currentTimeMillis();
                    if (Log.LOGSWITCH)
                    {
                        Log.d("ShooterDebugLog", "CustomOpenSSLSocketImpl --> getOutputStream(), cost : " +(endTime - startTime) + " ,ms");
                    }
                }
                else
                {
                    long endTime = System.currentTimeMillis();
                    if (Log.LOGSWITCH)
                    {
                        Log.d("ShooterDebugLog", "CustomOpenSSLSocketImpl --> getOutputStream(), cost : " +(endTime - startTime) + " ,ms");
                    }
                    return new TracedOutputStream(metrics, obj);
                }
                return obj;
            }
        } catch (IOException e) {
            if (Log.LOGSWITCH) {
                Log.e(TAG,"getOutputStream error:" + e.getMessage());
            }
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
            {
                Log.d("ShooterDebugLog", "CustomOpenSSLSocketImpl --> getOutputStream(), cost : " +(endTime - startTime) + " ,ms");
            }
            // Only IOException is caught, so other exceptions propagate; on IOException a fresh
            // superclass call supplies the raw stream untraced.
            return super.getOutputStream();
        }
    }

    @Override
    public final void startHandshake() throws IOException {
        long startTime = System.currentTimeMillis();
        try {
            long l = System.currentTimeMillis();
            super.startHandshake();
            // Elapsed time is cast to int; for example, a start of 1000 and an end of 1250 give
            // 250 ms. A failed handshake throws before this line, so nothing is recorded for it.
            handshakeTime = ((int) (System.currentTimeMillis() - l));
            if (Log.LOGSWITCH) {
                Log.d(" handshake time : " + handshakeTime);
            }
            // The same host keys both the registry entry and the timer label, so stream metrics
            // and handshake timing line up by host.
            TimingRegistry.putReadTiming(host, handshakeTime);
            metrics.setHostName(host);
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
            {
                Log.d("ShooterDebugLog", "CustomOpenSSLSocketImpl --> startHandshake(), cost : " +(endTime - startTime) + " ,ms");
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

}
