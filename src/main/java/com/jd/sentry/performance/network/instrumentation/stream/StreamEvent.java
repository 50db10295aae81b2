/*
 * Immutable result handed to StreamListeners: the byte count when the stream ended and, for
 * streamError, the exception that ended it.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

/**
 * End of a monitored stream: the bytes that went through it and the error, if any.
 */
public class StreamEvent {

    private final long bytes;
    /**
     * null for a stream that completed normally.
     */
    private final Exception exception;

    public StreamEvent(long bytes, Exception exception) {
        this.bytes = bytes;
        this.exception = exception;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * Returns the same value as getBytes.
     */
    public long getBytesTransferred() {
        return bytes;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "StreamEvent{bytes=" + bytes + ", exception=" + exception + "}";
    }
}
