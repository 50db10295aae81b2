/*
 * Keeps one shared SecurityManager that stores the application context, passes it once to
 * ContextHolder.init, and sends token reads to TokenManager. The static currentMode starts at the
 * CHA value 1. Each setMode call overwrites it and only then asks TokenManager to refresh.
 */
package com.jd.sec;

import android.content.Context;

import logo.ContextHolder;
import logo.TokenManager;

public class SecurityManager {


    /**
     * A plain static int with no lock, shared by every caller; setModeAsync writes it from other
     * threads.
     */
    public static int currentMode = Mode.CHA.getValue();//当前模式

    /**
     * 模式
     */
    public enum Mode {
        CHA(1),
        IDA(2),
        TH(3);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static SecurityManager instance;

    private Context context;

    private SecurityManager(Context context) {
        this.context = context.getApplicationContext();
        ContextHolder.init(this.context);
    }

    /**
     * Only the first call's context is used; later calls get the existing instance whatever
     * context they pass.
     */
    public static SecurityManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurityManager.class) {
                if (instance == null) {
                    instance = new SecurityManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 恢复为默认模式
     */
    public void resetMode() {
        setMode(Mode.CHA);
    }

    /**
     * 设置模式，为null时使用默认模式
     */
    public void setMode(Mode mode) {
        // A null mode falls back to CHA, so setMode(null) stores 1, the same as resetMode.
        currentMode = null != mode ? mode.getValue() : Mode.CHA.getValue();
        TokenManager.getInstance(context).refresh();
    }

    /**
     * 在新线程中设置模式
     */
    public void setModeAsync(final Mode mode) {
        // Each call starts a new thread, so two quick calls may finish in either order and leave
        // either mode stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setMode(mode);
            }
        }).start();
    }

    public String getToken() {
        return TokenManager.getInstance(context).getToken();
    }

}
