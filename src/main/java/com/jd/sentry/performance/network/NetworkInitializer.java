/*
 * Installs socket and SSL timing hooks, picking the method by Android API level. getInstance()
 * creates the single instance, and its constructor runs initNetworkLib(). That method hooks plain
 * sockets first: above API 23 it wraps Socket's static SocketImplFactory, otherwise it uses
 * SocketImplHook. It then hooks SSL through CustomSSLSocketFactory or JsseTracer, and installs
 * CustomService only if that SSL step succeeded. The returned flag reflects only the SSL and
 * service steps, and any Throwable turns it into false.
 */
package com.jd.sentry.performance.network;

import android.os.Build;

import com.jd.sentry.performance.network.timing.socket.HookedSocketImplFactory;
import com.jd.sentry.performance.network.timing.socket.SocketImplHook;
import com.jd.sentry.performance.network.ssl.CustomSSLSocketFactory;
import com.jd.sentry.performance.network.timing.ssl.jsse.JsseTracer;
import com.jd.sentry.performance.network.ssl.provider.CustomService;
import com.jd.sentry.performance.network.util.ReflectionUtils;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

public class NetworkInitializer {

	private static NetworkInitializer instance = null;

    private NetworkInitializer() {
        // prevent external initialization
    	initNetworkLib();
    }

    /**
     * 双重检查加锁创建单例
     */
    public static NetworkInitializer getInstance() {
        // The second null check under the class lock stops two racing callers from both running
        // the hooks.
        if (instance == null) {
            synchronized (NetworkInitializer.class) {
                if (instance == null) {
                    instance = new NetworkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 通过反射的方式把socket的工厂设置为传入的工厂。
     */
    public static boolean setSocketFactory(SocketImplFactory factory) throws IllegalAccessException {
        // ReflectionUtils.findField locates Socket's field of type SocketImplFactory, and setting
        // it with a null target writes the static field. This replaces any factory already
        // installed, while Socket.setSocketImplFactory throws once one is set.
        Field factoryField = ReflectionUtils.findField(Socket.class, SocketImplFactory.class);
        factoryField.setAccessible(true);
        factoryField.set(null, factory);
        return true;
    }
    
    /**
     * 初始化网络库相关Hook操作。
     * @return 当前初始化是否成功
     */
    public static boolean initNetworkLib() {
    	
    	boolean flag = false;
    	
    	long start = System.currentTimeMillis();
    	
        if (Log.LOGSWITCH) {
        	Log.d("ShooterDebugLog", "start init network lib ");
        }

        try {
        	
        	// 网络库初始化Hook加载
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				installSocketFactory();
			} else {
				SocketImplHook.install();
			}

			// KITKAT is API 19 and ICE_CREAM_SANDWICH is API 14; below 14 no SSL hook is tried and
			// the result is false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				flag = CustomSSLSocketFactory.init();

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				flag = JsseTracer.install();
			} else {
				flag = false;
			}
			// A failed SSL hook skips CustomService, so the method returns false without
			// installing it.
			if(flag) {
				flag = CustomService.install();
			}
			
			// 记录网络库启动耗时
			long end = System.currentTimeMillis();
			long cost = end - start;
			if (Log.LOGSWITCH) {
				Log.d("ShooterDebugLog", "finish init network lib, cost : " + cost + " ms");
			}
        	
        } catch (Throwable t) {
        	flag = false;
		}
        
        return flag;
	}
    
    
    
    /**
     * 安装自定义的HookedSocketImplFactory处理socket的创建。
     * @return 安装是否成功的结果
     */
    public static boolean installSocketFactory() {
        boolean success = false;
        try {
            Class<? extends SocketImpl> socketImplClass = null;

            Field factoryField = ReflectionUtils.findField(Socket.class, SocketImplFactory.class);
            // A null target reads the static field; null means no factory has been set on Socket
            // yet.
            SocketImplFactory factoryInstance = ReflectionUtils.getFieldValue(factoryField, null);

            // With no existing factory, the wrapper must build sockets from the default SocketImpl
            // class; if that class can't be found, nothing is installed.
            if (factoryInstance == null) {
                socketImplClass = getSocketImplClass();
                if (socketImplClass == null) {
                    return false;
                }
            } else if (factoryInstance instanceof HookedSocketImplFactory) {
                return true;
            }

            // An existing factory is wrapped and written by reflection, because the public setter
            // refuses to replace a factory that is already set.
            if (factoryInstance != null) {
                try {
                    setSocketFactory(new HookedSocketImplFactory(factoryInstance));
                    success = true;
                } catch (IllegalAccessException e) {
                    success = false;
                }
            } else if (socketImplClass != null) {
                try {
                    // When no factory exists yet, the public setter is allowed, and the wrapper is
                    // built around the default SocketImpl class.
                    Socket.setSocketImplFactory(new HookedSocketImplFactory(socketImplClass));
                    success = true;
                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                }
            } else {
                success = false;
            }
        } catch (Throwable e) {
            if (Log.LOGSWITCH) {
				e.printStackTrace();
			}
            success = false;
        }

        return success;
    }


    /**
     * 获取系统默认的SocketImpl类型，
     * 通过反射读取一个新建Socket的SocketImpl字段得到它的实现类。
     * @return SocketImpl的类
     */
    public static Class<? extends SocketImpl> getSocketImplClass() {
        Field implField = ReflectionUtils.findField(Socket.class, SocketImpl.class);
        // A throwaway Socket is created only to read its impl field; that object's runtime class
        // is taken as the system default.
        SocketImpl instance = ReflectionUtils.getFieldValue(implField, new Socket());
        return (instance == null) ? null : instance.getClass();
    }
    
}
