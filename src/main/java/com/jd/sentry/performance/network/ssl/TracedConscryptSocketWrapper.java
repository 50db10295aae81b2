/*
 * Applies the same stream and handshake tracing to the Conscrypt wrapper type, which is built over
 * an existing Socket. One PackageTimer per instance is shared by the traced input and output
 * streams. startHandshake adds each handshake's duration to a running total and stores that total
 * in TimingRegistry under the host passed to the constructor.
 */
package com.jd.sentry.performance.network.ssl;

import com.android.org.conscrypt.OpenSSLSocketImplWrapper;
import com.android.org.conscrypt.SSLParametersImpl;
import com.jd.sentry.performance.network.timing.PackageTimer;
import com.jd.sentry.performance.network.timing.TimingRegistry;
import com.jd.sentry.performance.network.tracing.stream.TracedInputStream;
import com.jd.sentry.performance.network.tracing.stream.TracedOutputStream;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TracedConscryptSocketWrapper extends OpenSSLSocketImplWrapper {
    public final static String TAG = TracedConscryptSocketWrapper.class.getSimpleName();
    private PackageTimer metrics = new PackageTimer();
    /**
     * Running total in milliseconds; it starts at zero, and startHandshake only ever adds to it.
     */
    private int handshakeTime=0;
    private String host;

    protected TracedConscryptSocketWrapper(Socket socket, String host, int port, boolean autoClose, SSLParametersImpl sslParameters) {
        super(socket, host, port, autoClose, sslParameters);
        // This type has one constructor, so the host always comes from the caller's string and is
        // never derived from an address.
        this.host=host;
    }

    @Override
    public final void close() throws IOException {
        // Only delegates to the superclass; being final, it cannot be overridden further.
        super.close();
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
                    Log.d("getInputStream time:"+ (System.currentTimeMillis()));
                }
                // Wrapping happens only for streams that are not already traced, and the
                // first-recorded flag is cleared first so the new wrapper starts from that state.
                if (!(obj instanceof TracedInputStream)) {
                    metrics.setFirstRecorded(false);
                    long endTime = System.currentTimeMillis();
                    if (Log.LOGSWITCH)
                    {
                        Log.d("ShooterDebugLog", "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : " +(endTime - startTime) + " ,ms");
                    }
                    obj = new TracedInputStream(metrics, obj);
                }
                return obj;
            }
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.e("error:" + e.getMessage());
            }
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
            {
                Log.d("ShooterDebugLog", "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : " +(endTime - startTime) + " ,ms");
            }
            // After any exception, the raw stream from a second superclass call is returned
            // without tracing.
            return super.getInputStream();
        }
    }


    @Override
    public final OutputStream getOutputStream() throws IOException {
        long startTime = System.currentTimeMillis();
        try {
            OutputStream obj = super.getOutputStream();
            if(obj==null)
                return null;
            else {
                if (Log.LOGSWITCH) {
                    Log.d(TAG," getOutputStream time:"+ (System.currentTimeMillis()));
                }
                // Streams that are not yet traced are wrapped with the shared timer; already
                // traced ones pass through untouched.
                if(!(obj instanceof TracedOutputStream))
                {
                    long endTime = System.currentTimeMillis();
                    if (Log.LOGSWITCH)
                    {
                        Log.d("ShooterDebugLog", "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : " +(endTime - startTime) + " ,ms");
                    }

                    return new TracedOutputStream(metrics, obj);
                }
                else
                    return obj;
            }
        } catch (IOException e) {
            // This error line is logged whatever the value of LOGSWITCH, unlike the other log
            // calls in this class.
            Log.e(TAG,"getOutputStream error:" + e.getMessage());
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
            {
                Log.d("ShooterDebugLog", "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : " +(endTime - startTime) + " ,ms");
            }
            return super.getOutputStream();
        }
    }

    @Override
    public final void startHandshake() throws IOException {
        long startTime = System.currentTimeMillis();
        try {
            long l = System.currentTimeMillis();
            super.startHandshake();
            // handshake time accumulates over repeated handshakes on the wrapped socket
            handshakeTime = ((int) (System.currentTimeMillis() - l))+handshakeTime ;
            if (Log.LOGSWITCH) {
                Log.d("===> handshake time : " + handshakeTime);
            }
            // For example, handshakes of 250 ms and then 120 ms leave 370, and 370 is what the
            // second call stores under the host.
            TimingRegistry.putReadTiming(host, handshakeTime);
            metrics.setHostName(host);
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
            {
                Log.d("ShooterDebugLog", "CustomOpenSSLSocketImplWrapper --> startHandshake(), cost : " +(endTime - startTime) + " ,ms");
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

}
