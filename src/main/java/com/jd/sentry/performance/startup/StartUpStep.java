/*
 * Mutable record of one startup step's identity, its times in elapsed-realtime milliseconds and
 * its completion flag.
 */
package com.jd.sentry.performance.startup;

/**
 * step信息
 */
public class StartUpStep {
    public String key;
    public String stepName;
    public String name;
    public String event;
    public long startTime;
    public long endTime;
    public long duration;
    public boolean finished;
}
