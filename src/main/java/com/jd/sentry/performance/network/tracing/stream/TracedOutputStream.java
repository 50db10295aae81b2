/*
 * A FilterOutputStream that passes each write's wall-clock time to a PackageTimer once the wrapped
 * stream has taken the data.
 */
package com.jd.sentry.performance.network.tracing.stream;

import com.jd.sentry.performance.network.timing.PackageTimer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Marks every write on the socket's package timer.
 */
public class TracedOutputStream extends FilterOutputStream {

    private final PackageTimer timer;

    public TracedOutputStream(PackageTimer timer, OutputStream out) {
        super(out);
        this.timer = timer;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        timer.onWrite(System.currentTimeMillis());
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // Writes straight to out, because FilterOutputStream's array write would call write(int)
        // once per byte and mark the timer for every byte. A failed write throws before the timer
        // is marked.
        out.write(buffer, offset, length);
        timer.onWrite(System.currentTimeMillis());
    }
}
