/*
 * Wraps an input stream, counts the bytes that pass through it, and notifies the registered
 * StreamListeners at most once. Reaching end of stream or closing gives streamComplete; a read or
 * close that throws gives streamError. The done flag guards both paths, so whichever comes first
 * wins and later events are dropped. A null source is allowed only for error streams, and it then
 * reads as an empty stream.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the bytes read; tells its listeners once, at end of stream or close (complete) or on a
 * read failure (error).
 */
public class MonitoredInputStream extends InputStream {

    private final InputStream in;
    /**
     * Listeners are called in the order they were added. Add them before reading, because a
     * listener added after the end event is never told.
     */
    private final List<StreamListener> listeners = new ArrayList<>();
    private long count;
    private boolean done;

    public MonitoredInputStream(InputStream in) {
        this(in, false);
    }

    /**
     * @param errorStream the error body of a failed request; a null one reads as empty
     */
    public MonitoredInputStream(InputStream in, boolean errorStream) {
        // A null source passes only when errorStream is true, because a failed request may have no
        // error body.
        if (in == null && !errorStream) {
            throw new NullPointerException("input stream is null");
        }
        this.in = in;
    }

    public void addStreamListener(StreamListener listener) {
        listeners.add(listener);
    }

    @Override
    public int read() throws IOException {
        try {
            int b = in == null ? -1 : in.read();
            if (b < 0) {
                complete();
            } else {
                count++;
            }
            return b;
        } catch (IOException e) {
            // The error is sent before rethrowing, so listeners see the count up to the failure
            // and the caller still gets the exception.
            error(e);
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            int n = in == null ? -1 : in.read(buffer, offset, length);
            // Only -1 means end of stream. A 0 return, for example from a zero-length request, is
            // counted as nothing and does not complete.
            if (n < 0) {
                complete();
            } else {
                count += n;
            }
            return n;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        return in == null ? 0 : in.available();
    }

    @Override
    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
            }
            // A close after end of stream sends nothing more. A close before the end reports the
            // bytes read so far as complete.
            complete();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    private void complete() {
        if (!done) {
            done = true;
            StreamEvent event = new StreamEvent(count, null);
            for (StreamListener l : listeners) {
                l.streamComplete(event);
            }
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
