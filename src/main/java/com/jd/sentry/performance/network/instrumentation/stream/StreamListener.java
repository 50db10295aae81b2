/*
 * Callback pair that a monitored stream calls once, on completion or on error.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

public interface StreamListener {

    void streamComplete(StreamEvent event);

    void streamError(StreamEvent event);
}
