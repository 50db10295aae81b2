/*
 * Replaces the SSLContext services of the platform TLS provider with copies whose newInstance
 * wraps each created SPI in CustomSSLContextSpi. install returns early unless that wrapper's probe
 * succeeded. It then finds the provider through SSLContext.getInstance("TLS") and, for each
 * protocol name in SSL_PROTOCOLS, copies the provider's service field by field. Each copy is
 * registered through Provider's non-public putService. Services that are already CustomService
 * instances are skipped, so calling install again does not wrap twice. The result is true if at
 * least one copy was registered.
 */
package com.jd.sentry.performance.network.ssl.provider;

import android.os.Build;

import com.jd.sentry.performance.network.util.ReflectionUtils;
import com.jd.sentry.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;

import org.apache.harmony.security.fortress.Services;

public class CustomService extends Provider.Service {

    private Provider.Service originalService;

    /**
     * Algorithm names looked up under type "SSLContext"; a name the provider lacks yields a null
     * service and is skipped.
     */
    public static final String[] SSL_PROTOCOLS = {"Default", "SSL", "TLSv1.1", "TLSv1.2", "SSLv3", "TLSv1", "TLS"};

    /**
     * Aliases and attributes are passed as null here. createNewCustomService then copies the
     * original's fields over this instance.
     */
    private CustomService(Provider.Service originalService) {
        // 调用Provider.Service的构造函数，没什么可说的。
        super(originalService.getProvider(), originalService.getType(), originalService.getAlgorithm(),
                originalService.getClassName(), null, null);
        // 对象本身持有初始服务对象
        this.originalService = originalService;
    }

    public static CustomService createNewCustomService(Provider.Service originalService) {
        long startTime = System.currentTimeMillis();
        // Creates the copy with null aliases and attributes before the reflective field copy runs.
        CustomService customService = new CustomService(originalService);
        try {
            // 修改服务的所属，本质是利用反射，将成员字段的内容设置为新的
            ReflectionUtils.copyFields(Provider.Service.class, originalService, customService);
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> createNewCustomService(), cost : " + (endTime - startTime) + " ,ms");
        } catch (Exception e) {
            // If the copy fails, the partly filled instance is dropped and null tells install to
            // skip this protocol.
            customService = null;
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> createNewCustomService(), cost : " + (endTime - startTime) + " ,ms");
        }
        return customService;
    }

    /**
     * 处理Service的方法调用、这里只处理创建实例的调用
     */
    @Override
    public Object newInstance(Object o) throws NoSuchAlgorithmException {
        // 通过父类实现创建实例
        Object retObj = super.newInstance(o);
        try {
            // 将创建的实例对象进行包装，这里包装成CustomSSLContextSpi对象。（对SSLContextSpi拦截）
           retObj = getCustomSSLContextSpi(retObj);
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return retObj;
    }


    private Object getCustomSSLContextSpi(Object obj) {
        long startTime = System.currentTimeMillis();
        if (obj instanceof SSLContextSpi) {
            // wrap returns null when the probe failed, so obj then stays the original SPI.
            CustomSSLContextSpi customSSLContextSpi = CustomSSLContextSpi.wrap((SSLContextSpi) obj);
            if (customSSLContextSpi != null) {
                obj = customSSLContextSpi;
                long endTime = System.currentTimeMillis();
                if (Log.LOGSWITCH)
                    Log.d("ShooterDebugLog", "CustomService --> getCustomSSLConextSpi(Object obj), cost : " + (endTime - startTime) + " ,ms");
            }
        }
        return obj;
    }

    /**
     * 将自定义Service设置到指定Provider容器中去
     */
    private void putService(Provider provider) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        long startTime = System.currentTimeMillis();
        // putService is not public on Provider, so it is fetched with getDeclaredMethod and made
        // accessible; this copy carries the same type and algorithm as the service it replaces.
        Method putServiceMethod = Provider.class.getDeclaredMethod("putService", Provider.Service.class);
        putServiceMethod.setAccessible(true);
        putServiceMethod.invoke(provider, this);
        long endTime = System.currentTimeMillis();
        if (Log.LOGSWITCH)
            Log.d("ShooterDebugLog", "CustomService --> putService(Provider provider), cost : " + (endTime - startTime) + " ,ms");
    }

    public static boolean install() {
        long startTime = System.currentTimeMillis();
        boolean installed = false;

        // 判断CustomSSLContextSpi是否初始化成功
        if (!CustomSSLContextSpi.isInitialized()) {
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> install(), cost : " + (endTime - startTime) + " ,ms");
            return installed;
        }
        // 使用TLS协议创建SSLContext对象，然后得到它的Provider
        Provider sslContextProvider = getSSLContextProvider();
        if (sslContextProvider == null) {
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> install(), cost : " + (endTime - startTime) + " ,ms");
            return installed;
        }
        // 将Provider中SSLContext相关算法的Service替换成自定义的CustomService，建议可以参考下SSLContext.getInstance源码
        for (int i = 0; i < SSL_PROTOCOLS.length; i++) {
            Provider.Service oldService = sslContextProvider.getService("SSLContext", SSL_PROTOCOLS[i]);
            // The instanceof check keeps a repeated install from wrapping a service that was
            // already replaced.
            if (oldService != null && !(oldService instanceof CustomService)) {
                CustomService newService = CustomService.createNewCustomService(oldService);
                if (newService != null) {
                    // Using |= means one successful registration is enough to report true.
                    installed |= newService.installService();
                }
            }
        }
        long endTime = System.currentTimeMillis();
        if (Log.LOGSWITCH)
            Log.d("ShooterDebugLog", "CustomService --> install(), cost : " + (endTime - startTime) + " ,ms");
        return installed;
    }

    private static Provider getSSLContextProvider() {
        long startTime = System.currentTimeMillis();
        Provider sslContextProvider = null;
        try {
            // The provider backing a TLS context is taken as the one whose SSLContext services get
            // replaced; a NoSuchAlgorithmException leaves it null and install returns false.
            SSLContext context = SSLContext.getInstance("TLS");
            sslContextProvider = (context != null ? context.getProvider() : null);
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> getSSLContextProvider(), cost : " + (endTime - startTime) + " ,ms");
        } catch (NoSuchAlgorithmException e) {
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> getSSLContextProvider(), cost : " + (endTime - startTime) + " ,ms");
        }
        return sslContextProvider;
    }

    public boolean installService() {
        long startTime = System.currentTimeMillis();
        boolean installed = false;
        // getProvider returns the provider copied from the original service.
        Provider provider = getProvider();
        if (provider == null) {
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> putService(), cost : " + (endTime - startTime) + " ,ms");
            return installed;
        }
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // On API level 23 (M) and below, registration runs while holding the monitor of
                // the Services class; newer levels register without it.
                synchronized (Services.class) {
                    putService(provider);
                }
            } else {
                putService(provider);
            }
            installed = true;
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> putService(), cost : " + (endTime - startTime) + " ,ms");
        } catch (Exception e) {
            // Any reflective failure in putService is swallowed, and false is returned so install
            // counts this protocol as not replaced.
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH)
                Log.d("ShooterDebugLog", "CustomService --> putService(), cost : " + (endTime - startTime) + " ,ms");
        }
        return installed;
    }

}
