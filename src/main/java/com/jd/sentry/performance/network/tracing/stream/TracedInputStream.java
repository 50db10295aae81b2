/*
 * A FilterInputStream that stamps each read with wall-clock milliseconds and passes the time to a
 * PackageTimer.
 */
package com.jd.sentry.performance.network.tracing.stream;

import com.jd.sentry.performance.network.timing.PackageTimer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Marks every read that returns data on the socket's package timer.
 */
public class TracedInputStream extends FilterInputStream {

    private final PackageTimer timer;

    public TracedInputStream(PackageTimer timer, InputStream in) {
        super(in);
        this.timer = timer;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // A zero byte counts as data; only -1, the end of stream, is not marked.
        if (b >= 0) {
            timer.onRead(System.currentTimeMillis());
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Reads the wrapped stream directly. Zero-byte reads and end of stream (-1) are not
        // marked, so only reads that delivered bytes reach the timer.
        int n = in.read(buffer, offset, length);
        if (n > 0) {
            timer.onRead(System.currentTimeMillis());
        }
        return n;
    }
}
