/*
 * Replaces the process-wide HttpsURLConnection default SSL socket factory with one whose sockets
 * are TracedConscryptSocket or TracedConscryptSocketWrapper instances. The SSL parameters come by
 * reflection from the previous default factory, or from SSLParametersImpl.getDefault when that
 * fails. Each createSocket clones those parameters, while cipher-suite queries go straight to the
 * wrapped delegate. init installs the factory at most once, guarded by a static flag. Each
 * extraction also stores its result in the static defaultSSLParameters, which is what
 * cloneSSLParameters falls back to when cloning fails.
 */
package com.jd.sentry.performance.network.ssl;

import android.annotation.TargetApi;

import com.android.org.conscrypt.SSLParametersImpl;
import com.jd.sentry.performance.network.util.ReflectionUtils;
import com.jd.sentry.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {

    /**
     * Set only after a successful install. Later init calls then return true without doing any
     * work.
     */
    private static boolean initialized = false;

    /**
     * Holds the factory that was the HttpsURLConnection default before init replaced it.
     */
    private static SSLSocketFactory defaultSSLSocketFactory;
    /** 无参的SSLParametersImpl变量,实际上和默认的SSLSocketFactory中参数一样 **/
    private static SSLParametersImpl defaultSSLParameters;

    private SSLParametersImpl sslParameters;
    private SSLSocketFactory delegate;

    /**
     * Returns true when the factory is installed now or was installed earlier. It returns false
     * when anything in the trial throws, leaving the old default in place. The finally block logs
     * the time taken either way.
     */
    public static boolean init() {
	long start = System.currentTimeMillis();
	if (!initialized) {
	    SSLSocketFactory original = HttpsURLConnection
		    .getDefaultSSLSocketFactory();
	    try {
		SSLSocketFactory custom = new CustomSSLSocketFactory(original);
		// 验证是否生效
		try {
		    // Trial run: build an unconnected socket and wrap it, so that reflection or class
		    // errors surface here, before the factory becomes the global default.
		    Socket socket = custom.createSocket();
		    custom.createSocket(socket, "localhost", 6895, true);
		} catch (SocketException expected) {
		    // 抛出异常没关系
		}
		// The factory is installed first, and only then is the previous default remembered and the
		// flag set.
		HttpsURLConnection.setDefaultSSLSocketFactory(custom);
		defaultSSLSocketFactory = original;
		initialized = true;
		return true;
	    } catch (ThreadDeath problem) {
		throw problem;
	    } catch (Throwable e) {
		e.printStackTrace();

	    } finally {
		long end = System.currentTimeMillis();
		if (Log.LOGSWITCH) {
		    Log.d("ShooterDebugLog",
			    "CustomSSLSocketFactory --> init(), cost : "
				    + (end - start) + " ,ms");
		}
	    }
	} else {
	    return initialized;
	}
	// Reached only after a Throwable was caught and printed.
	return false;
    }

    public CustomSSLSocketFactory(SSLSocketFactory delegate) {
	super();
	this.delegate = delegate;
	// Extraction happens once per factory. Sockets clone this value instead of reusing it.
	this.sslParameters = extractSSLParameters(delegate);
    }

    /**
     * Looks for a field declared on the delegate's own class whose type is SSLParametersImpl,
     * taking the last match, and reads it. A null result or any failure falls back to
     * getDefaultSSLParameters. The result always overwrites the static defaultSSLParameters, so
     * the most recently built factory sets the clone fallback.
     */
    private static SSLParametersImpl extractSSLParameters(
	    SSLSocketFactory delegate) {
	long start = System.currentTimeMillis();
	SSLParametersImpl sSLParametersImpl = null;
	try {
	    Field field = ReflectionUtils.findFieldSafely(delegate.getClass(),
		    SSLParametersImpl.class, false);
	    sSLParametersImpl = (SSLParametersImpl) ReflectionUtils
		    .getFieldValueQuietly(field, delegate);

	} catch (Throwable t) {

	}
        if(sSLParametersImpl == null){
            sSLParametersImpl = getDefaultSSLParameters();
        }
	defaultSSLParameters = sSLParametersImpl;
	long end = System.currentTimeMillis();
	if (Log.LOGSWITCH) {
	    Log.d("ShooterDebugLog",
		    "CustomSSLSocketFactory --> getSSLParametersImpl(SSLSocketFactory sSLSocketFactory), cost : "
			    + (end - start) + " ,ms");
	}
	return sSLParametersImpl;
    }

    @TargetApi(9)
    private static SSLParametersImpl getDefaultSSLParameters() {
	long start = System.currentTimeMillis();
	SSLParametersImpl sslParametersImpl = null;
	try {
	    Method m = SSLParametersImpl.class.getDeclaredMethod("getDefault");
	    m.setAccessible(true);
	    sslParametersImpl = (SSLParametersImpl) m.invoke(null);
	    long end = System.currentTimeMillis();
	    if (Log.LOGSWITCH) {
		Log.d("ShooterDebugLog",
			"CustomSSLSocketFactory --> getDefaultSSLParametersImpl(), cost : "
				+ (end - start) + " ,ms");
	    }
	} catch (Throwable t) {
	    t.printStackTrace();
	    sslParametersImpl = null;
	}
	return sslParametersImpl;
    }

    /**
     * Clones reflectively. If that fails, including when the argument is null, it returns the
     * shared defaultSSLParameters instance itself, which may be null.
     */
    private static SSLParametersImpl cloneSSLParameters(
	    SSLParametersImpl sSLParametersImpl) {
	long start = System.currentTimeMillis();
	SSLParametersImpl clone = null;
	try {
	    Method cloneMethod = SSLParametersImpl.class
		    .getDeclaredMethod("clone");
	    cloneMethod.setAccessible(true);
	    clone = (SSLParametersImpl) cloneMethod.invoke(sSLParametersImpl);
	    long end = System.currentTimeMillis();
	    if (Log.LOGSWITCH) {
		Log.d("ShooterDebugLog",
			"CustomSSLSocketFactory --> cloneSSLParameters(SSLParametersImpl sSLParametersImpl), cost : "
				+ (end - start) + " ,ms");
	    }
	} catch (Throwable t) {
	    // 克隆失败时退回到最近取得的参数
	    clone = defaultSSLParameters;
	}

	return clone;
    }

    /**
     * Unconnected traced socket. The caller connects it later.
     */
    @Override
    public final Socket createSocket() {
	return new TracedConscryptSocket(cloneSSLParameters(this.sslParameters));
    }

    @Override
    public String[] getDefaultCipherSuites() {
	return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
	return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) {
	return new TracedConscryptSocket(host, port, cloneSSLParameters(this.sslParameters));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost,
	    int clientPort) {
	return new TracedConscryptSocket(host, port, clientHost, clientPort,
		cloneSSLParameters(this.sslParameters));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) {
	return new TracedConscryptSocket(host, port, cloneSSLParameters(this.sslParameters));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
	    InetAddress clientAddress, int clientPort) {
	return new TracedConscryptSocket(address, port, clientAddress,
		clientPort, cloneSSLParameters(this.sslParameters));
    }

    /**
     * Layers a traced TLS socket over an already connected socket. autoClose is passed on, and it
     * decides whether closing the TLS layer also closes the underlying socket.
     */
    @Override
    public Socket createSocket(Socket delegate, String host, int port,
	    boolean autoClose) {
	return new TracedConscryptSocketWrapper(delegate, host, port, autoClose,
		cloneSSLParameters(this.sslParameters));

    }

}
