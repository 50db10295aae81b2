/*
 * Wraps a real SSLContextSpi and forwards each engine call to it by reflection, through protected
 * SSLContextSpi methods cached in a static array. The static initializer resolves those methods
 * and probes every override on a delegate-less instance. wrap hands out wrappers only if that
 * probe succeeded. Every forwarding method logs a failure and returns null, except engineInit,
 * which lets the RuntimeException from invokeDelegate propagate. The socket factory is the one
 * result that is altered: on Android API level 14 and up it is wrapped in one of two custom
 * factories, chosen by level.
 */
package com.jd.sentry.performance.network.ssl.provider;

import android.os.Build;

import com.jd.sentry.performance.network.hook.ssl.compat.CompatSSLSocketFactory;
import com.jd.sentry.performance.network.ssl.CustomSSLSocketFactory;
import com.jd.sentry.util.Log;

import java.lang.reflect.Method;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class CustomSSLContextSpi extends SSLContextSpi {
    /**
     * The real SPI that receives every call; it is null only in the probe instance, where every
     * forwarded call returns null without any reflection.
     */
    private SSLContextSpi delegate;
    /**
     * Fixed slots: 0 and 1 create an engine, 2 and 3 are the client and server session contexts, 4
     * and 5 are the server and client socket factories, and 6 is engineInit; the forwarding
     * methods pass these literal indices, so reordering the array misroutes calls.
     */
    private static Method[] engineMethods;
    /**
     * True only when all seven lookups and the probe calls finished without throwing; it gates
     * both wrap and CustomService.install.
     */
    private static boolean initialized;

    static {
        engineMethods = new Method[7];
        initialized = false;
        try {
            engineMethods[0] = SSLContextSpi.class.getDeclaredMethod("engineCreateSSLEngine");
            engineMethods[1] = SSLContextSpi.class.getDeclaredMethod("engineCreateSSLEngine", String.class, int.class);
            engineMethods[2] = SSLContextSpi.class.getDeclaredMethod("engineGetClientSessionContext");
            engineMethods[3] = SSLContextSpi.class.getDeclaredMethod("engineGetServerSessionContext");
            engineMethods[4] = SSLContextSpi.class.getDeclaredMethod("engineGetServerSocketFactory");
            engineMethods[5] = SSLContextSpi.class.getDeclaredMethod("engineGetSocketFactory");
            engineMethods[6] = SSLContextSpi.class.getDeclaredMethod("engineInit", javax.net.ssl.KeyManager[].class, javax.net.ssl.TrustManager[].class, java.security.SecureRandom.class);
            for (Method method : engineMethods) {
                if (method != null) {
                    // Lets invoke reach these protected methods on a delegate that is not an
                    // instance of this class, which Java access checks would otherwise reject.
                    method.setAccessible(true);
                }
            }

            // Probe every overridden method once; any failure marks the wrapper as unusable
            CustomSSLContextSpi customSSLContextSpi = new CustomSSLContextSpi();
            // The probe object has no delegate, so each call returns null at once, and success
            // here mostly hinges on the lookups above.
            customSSLContextSpi.engineCreateSSLEngine();
            customSSLContextSpi.engineCreateSSLEngine(null, 0);
            customSSLContextSpi.engineGetClientSessionContext();
            customSSLContextSpi.engineGetServerSessionContext();
            customSSLContextSpi.engineGetServerSocketFactory();
            customSSLContextSpi.engineGetSocketFactory();
            customSSLContextSpi.engineInit(null, null, null);

            initialized = true;
        } catch (Throwable e) {
            // Any failure, such as a NoSuchMethodException from a platform lacking one of these
            // methods, leaves the wrapper disabled for the life of the class.
            initialized = false;
        }
    }

    private CustomSSLContextSpi() {
    }

    private CustomSSLContextSpi(SSLContextSpi delegate) {
        this.delegate = delegate;
    }


    public static CustomSSLContextSpi wrap(SSLContextSpi delegate) {
        // A null result tells the caller to keep using the unwrapped SPI.
        return (CustomSSLContextSpi.initialized ? (new CustomSSLContextSpi(delegate)) : null);
    }


    private Object invokeDelegate(int i, Object... param) {
        long startTime = System.currentTimeMillis();
        Object retObj = null;
        if (delegate == null) {
            retObj = null;
        } else {
            try {
                // Forwards the call with its arguments unchanged, so param must match the
                // parameter list of engineMethods[i] in count and type.
                retObj = engineMethods[i].invoke(delegate, param);
                long endTime = System.currentTimeMillis();
                if (Log.LOGSWITCH)
                    Log.d("ShooterDebugLog", "CustomSSLContextSpi --> invoke(), cost : " + (endTime - startTime) + " ,ms");
            } catch (Throwable e) {
                // Reflective failures, including exceptions thrown by the delegate itself, arrive
                // wrapped here; the engine* methods below catch this, while engineInit passes it
                // on to its caller.
                throw new RuntimeException(e);
            }
        }
        return retObj;
    }

    /**
     * @param params: index = 0 ——> params[0] = KeyManager[] keyManagers,
     *                index = 1 ——> params[1] = TrustManager[] trustManagers,
     *                index = 2 ——> params[2] = SecureRandom secureRandom
     * @return result of the delegated engineInit call
     */
    private Object invokeEngineInit(Object... params) {
        Object retObj;

        try {
            retObj = invokeDelegate(6, params);
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            e.printStackTrace();
            retObj = null;
        }

        return retObj;
    }



    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    protected final SSLEngine engineCreateSSLEngine() {
        SSLEngine sslEngine = null;
        try {
            // On failure the stack trace is printed and null is returned instead of an exception.
            sslEngine = (SSLEngine) invokeDelegate(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sslEngine;
    }

    @Override
    protected final SSLEngine engineCreateSSLEngine(String peerHost, int peerPort) {
        SSLEngine sslEngine = null;
        try {
            sslEngine = (SSLEngine) invokeDelegate(1, peerHost, peerPort);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sslEngine;
    }

    @Override
    protected final SSLSessionContext engineGetClientSessionContext() {
        SSLSessionContext sessionContext = null;
        try {
            sessionContext =  (SSLSessionContext) invokeDelegate(2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sessionContext;
    }

    @Override
    protected final SSLSessionContext engineGetServerSessionContext() {
        SSLSessionContext serverSessionContext = null;
        try {
            serverSessionContext =  (SSLSessionContext) invokeDelegate(3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return serverSessionContext;
    }


    @Override
    protected final SSLServerSocketFactory engineGetServerSocketFactory() {
        SSLServerSocketFactory sslServerSocketFactory = null;
        try {
            sslServerSocketFactory =  (SSLServerSocketFactory) invokeDelegate(4);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sslServerSocketFactory;
    }

    @Override
    protected final SSLSocketFactory engineGetSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = (SSLSocketFactory) invokeDelegate(5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sslSocketFactory != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // API level 19 and up gets CustomSSLSocketFactory, levels 14 to 18 get
                    // CompatSSLSocketFactory, and lower levels fall through to the raw factory.
                    return new CustomSSLSocketFactory(sslSocketFactory);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return new CompatSSLSocketFactory(sslSocketFactory);
                }
            } catch (ThreadDeath td) {
                // ThreadDeath is rethrown so a stopping thread is not swallowed; any other
                // construction failure falls back to returning the unwrapped factory.
                throw td;
            } catch (Throwable th) {
                // ignore
            }
        }
        return sslSocketFactory;
    }


    @Override
    protected final void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers,
                                    SecureRandom secureRandom) {
        invokeEngineInit(keyManagers, trustManagers, secureRandom);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality, hash and text all come from the delegate, so the wrapper stands in for it. A
        // wrapper is compared by its delegate, so it equals itself.
        if (obj instanceof CustomSSLContextSpi) {
            obj = ((CustomSSLContextSpi) obj).delegate;
        }
        // For example, wrap(d).equals(d) and wrap(d).equals(wrap(d)) both reduce to d.equals(d).
        return delegate.equals(obj);
    }

    @Override
    public final int hashCode() {
        // Matches equals, which compares by delegate, so a wrapper and its delegate land in the
        // same hash bucket.
        return delegate.hashCode();
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }
}
