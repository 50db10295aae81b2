/*
 * Mutable per-request timing entry. It holds the identity (key, host and a default-port flag), the
 * first and remaining package times, a value, and a consumed flag. Every field starts at its Java
 * default: null, 0 or false.
 */
package com.jd.sentry.performance.network.timing;

/**
 * One request's package timing, read once (consumed) by the request that made it.
 */
public class TimingRecord {

    private String key;
    private String host;
    private int firstTime;
    private int remainTime;
    private int value;
    /**
     * Stays false until setConsumed(true) is called; nothing in this class sets it back.
     */
    private boolean consumed;
    private boolean defaultPort;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setFirstTime(int firstTime) {
        this.firstTime = firstTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setDefaultPort(boolean defaultPort) {
        this.defaultPort = defaultPort;
    }
}
