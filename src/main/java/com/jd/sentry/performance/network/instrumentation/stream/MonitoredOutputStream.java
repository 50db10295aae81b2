/*
 * Wraps an output stream, counts the bytes written through it, and notifies StreamListeners at
 * most once. A successful close gives streamComplete; a write, flush or close that throws gives
 * streamError. The done flag makes the first of these events final.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the bytes written; tells its listeners once, on close (complete) or on a write
 * failure (error).
 */
public class MonitoredOutputStream extends OutputStream {

    private final OutputStream out;
    private final List<StreamListener> listeners = new ArrayList<>();
    private long count;
    private boolean done;

    public MonitoredOutputStream(OutputStream out) {
        // Unlike the input wrapper, a null target is never accepted.
        if (out == null) {
            throw new NullPointerException("output stream is null");
        }
        this.out = out;
    }

    public void addStreamListener(StreamListener listener) {
        listeners.add(listener);
    }

    @Override
    public void write(int b) throws IOException {
        try {
            out.write(b);
            count++;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        try {
            out.write(buffer, offset, length);
            // The count is added only after the wrapped write returns, so a failed write adds
            // nothing; a successful one is assumed to have taken the full length.
            count += length;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            out.flush();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // The wrapped stream is closed first, so if that close throws, listeners get an error
            // instead of completion.
            out.close();
            if (!done) {
                done = true;
                StreamEvent event = new StreamEvent(count, null);
                for (StreamListener l : listeners) {
                    l.streamComplete(event);
                }
            }
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    private void error(Exception e) {
        if (!done) {
            done = true;
            StreamEvent event = new StreamEvent(count, e);
            for (StreamListener l : listeners) {
                l.streamError(event);
            }
        }
    }
}
