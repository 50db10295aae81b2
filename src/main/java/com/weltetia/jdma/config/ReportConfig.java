/*
 * Holds fixed report rules built at construction; every accessor returns the same values whatever
 * process name is passed.
 */
package com.weltetia.jdma.config;

/**
 * Report rules: the quick-log rule (batch threshold and interval) and how often the pending count
 * is read again from the database.
 */
public class ReportConfig {

    /**
     * Threshold of 20 pending records and an interval of 30 seconds.
     */
    private final QuickReportRule quickReportRule = new QuickReportRule(20, 30);
    /**
     * 60 * 1000 = 60000 milliseconds, one minute; the long literal keeps the product in long
     * arithmetic.
     */
    private final long syncInterval = 60 * 1000L;

    public QuickReportRule getQuickReportRule() {
        return quickReportRule;
    }

    /** Milliseconds. */
    public long getSyncInterval() {
        return syncInterval;
    }

    public static class QuickReportRule {

        private final int threshold;
        private final long interval;

        QuickReportRule(int threshold, long interval) {
            this.threshold = threshold;
            this.interval = interval;
        }

        /** Seconds between two reports below the threshold. */
        public long getInterval(String processName) {
            return interval;
        }

        /** Pending records that trigger a report at once; also the batch size. */
        public int getThreshold(String processName) {
            return threshold;
        }
    }
}
