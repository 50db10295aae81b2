/*
 * Mutable holder of one host's latest timing pair. Both values start at 0 until set, and each
 * setter overwrites the previous value.
 */
package com.jd.sentry.performance.network.timing;

/**
 * Latest first-package and remaining-package times of one host, in ms.
 */
public class HostTiming {

    private int firstTime;
    private int remainTime;

    public int getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(int firstTime) {
        this.firstTime = firstTime;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }
}
