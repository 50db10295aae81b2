/*
 * Loads the native library named Security once, when the class is first initialized, and records
 * in a static flag whether that worked. encrypt and verify call the native methods only when it
 * did, and otherwise return an empty string or false. The single instance is created lazily
 * through the Holder class.
 */
package com.jd.sec.utils;

import android.content.Context;

import logo.DebugUtil;

public class LoadDoor {

    /**
     * Written only by the static block, so it stays fixed after class initialization.
     */
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("Security");
            loaded = true;
        } catch (Throwable e) {
            if(DebugUtil.isDebug()){
                e.printStackTrace();
            }
            loaded = false;
        }
    }

    private LoadDoor() {
    }

    public static LoadDoor getInstance() {
        return Holder.instance;
    }

    /**
     * 入参加密
     * 注：如果SO加载失败，返回空字符串
     *
     * @return 加密结果
     */
    public String encrypt(String str) {
        return !loaded ? "" : enc(str);
    }

    /**
     * 指纹验证
     * 注：如果SO加载失败，返回false
     */
    public boolean verify(Context context, String fingerPrintNewA, String[] fingerPrints) {
        // fingerPrints needs at least four entries; fewer throws ArrayIndexOutOfBoundsException,
        // but only when the library loaded, since the array is not read otherwise.
        return loaded ? checkFingers(context, fingerPrintNewA, fingerPrints[0], fingerPrints[1],
                fingerPrints[2], fingerPrints[3]) : false;
    }

    /**
     * SO是否加载成功
     * @return true 加载成功
     *          false 加载失败
     */
    public boolean isLoaded(){
        return loaded;
    }

    private native static boolean checkFingers(Object context, String fingerPrint, String fingerPrintNewA, String fingerPrintNewB,
                                               String fingerPrintNewC, String fingerPrintNewD);
    private native static String enc(String str);
    static class Holder {
        static LoadDoor instance = new LoadDoor();
    }
}
