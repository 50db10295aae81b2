/*
 * Immutable holder whose two limits are public final fields set once, with no checks for zero or
 * negative values.
 */
package com.jd.sentry.performance.block.cache;

/**
 * When the block pool submits: at maxPendingCount records, or every delayTimeDataSubmitToDisk ms.
 */
public class BlockPoolParams {

    public final int maxPendingCount;
    public final long delayTimeDataSubmitToDisk;

    public BlockPoolParams(int maxPendingCount, long delayTimeDataSubmitToDisk) {
        this.maxPendingCount = maxPendingCount;
        this.delayTimeDataSubmitToDisk = delayTimeDataSubmitToDisk;
    }
}
