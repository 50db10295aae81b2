/*
 * Wraps an HttpURLConnection so each call is forwarded to a delegate while a shared RequestTrace
 * collects facts about the request and response. The trace is created by initTrace in the
 * constructor and reused by every method and stream listener. A TransactionUpdater writes status,
 * headers, lengths and errors into the trace. Methods that touch the network report a failure
 * through the updater and then rethrow it. The streams handed back by getInputStream and
 * getOutputStream are wrapped to count bytes, and the input stream's completion hands the trace to
 * reportDataAfterUpdate.
 */
package com.jd.sentry.performance.network.instrumentation.urlconnection;

import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.instrumentation.InstrumentationUtils;
import com.jd.sentry.performance.network.instrumentation.RequestTrace;
import com.jd.sentry.performance.network.instrumentation.stream.MonitoredInputStream;
import com.jd.sentry.performance.network.instrumentation.stream.MonitoredOutputStream;
import com.jd.sentry.performance.network.instrumentation.stream.StreamEvent;
import com.jd.sentry.performance.network.instrumentation.stream.StreamListener;
import com.jd.sentry.performance.network.util.DnsTimer;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * The overridden methods shown read their state from the delegate rather than from the fields
 * inherited through the super constructor, so settings must reach the delegate to take effect.
 */
public class InstrumentedHttpURLConnection extends HttpURLConnection {

    private static final String TAG = InstrumentedHttpURLConnection.class.getSimpleName();

    /**
     * Created on the first initTrace call, which the constructor makes, and then shared with the
     * anonymous stream listeners; it is never replaced afterwards.
     */
    private RequestTrace trace;
    /**
     * Performs all real I/O; this wrapper only observes and forwards.
     */
    public HttpURLConnection delegate;

    private TransactionUpdater reporter;
    /**
     * Set and cached only by getErrorStream; getInputStream builds a fresh wrapper on each call
     * and does not store it here.
     */
    MonitoredInputStream monitoredInputStream;
    /**
     * Replaced by every successful getOutputStream call, so it holds the most recent wrapper.
     */
    MonitoredOutputStream monitoredOutputStream;

    /**
     * Returns null until getOutputStream has succeeded at least once.
     */
    public MonitoredOutputStream getMonitoredOutputStream() {
        return monitoredOutputStream;
    }

    public InstrumentedHttpURLConnection(HttpURLConnection delegate) {
        // Passes the delegate's URL up so the inherited url field matches the wrapped connection.
        super(delegate.getURL());
        this.delegate = delegate;
        reporter = new TransactionUpdater();
        // Builds the trace from the delegate now, before any request call, so later methods can
        // assume it exists.
        initTrace();
        if (delegate != null) {
            // Record the DNS lookup for the target host
            DnsTimer.lookupHostTime(delegate.getURL().getHost());
        }
    }

    /**
     * Idempotent: only the first call creates and fills the trace from the delegate, and every
     * later call returns that same object.
     */
    private RequestTrace initTrace() {
        if (trace == null) {
            trace = new RequestTrace();
            InstrumentationUtils.initFromConnection(trace, delegate);
        }
        return trace;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        initTrace();
        try {
            delegate.connect();
        } catch (Exception e) {
            // The failure is recorded on the trace before the original exception is rethrown
            // unchanged, so callers see the same error they would without the wrapper.
            reporter.reportTransactionStateOnError(this, initTrace(), e);
            throw e;
        }
    }

    @Override
    public void disconnect() {
        // Skips reporting when the trace already says it is complete, so a transaction finished
        // through the input stream listener is not reported a second time on disconnect.
        if (trace != null && !trace.isComplete()) {
            reporter.reportTransactionState(this, trace);
        }
        delegate.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        RequestTrace trace = initTrace();
        try {
            Object o = delegate.getContent();
            // Runs only after the delegate returns, so the trace is updated from a connection that
            // has already received the response.
            reporter.updateTransactionState(trace, this);
            return o;
        } catch (Exception e) {
            reporter.reportTransactionStateOnError(this, trace, e);
            throw e;
        }
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        RequestTrace trace = initTrace();
        try {
            Object o = delegate.getContent(types);
            reporter.updateTransactionState(trace, this);
            return o;
        } catch (Exception e) {
            reporter.reportTransactionStateOnError(this, trace, e);
            throw e;
        }
    }

    @Override
    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        RequestTrace trace = initTrace();
        // The value is read before the trace update, and the caller gets the delegate's result
        // unchanged, including -1 when the length is unknown.
        int i = delegate.getContentLength();
        reporter.updateContentLength(trace, delegate);
        return i;
    }

    @Override
    public String getContentType() {
        RequestTrace trace = initTrace();
        String s = delegate.getContentType();
        reporter.updateContentType(trace, delegate);
        return s;
    }

    @Override
    public long getDate() {
        RequestTrace trace = initTrace();
        long d = delegate.getDate();
        reporter.updateTransactionState(trace, this);
        return d;
    }

    @Override
    public boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        // Repeat calls return the cached wrapper; no StreamListener is attached to it, so reads
        // from the error stream do not trigger the completion reporting used for the input stream.
        if(monitoredInputStream != null) {
            return monitoredInputStream;
        } else {
            try {
                // If wrapping throws, the exception is logged and the caller gets the delegate's
                // raw error stream instead.
                monitoredInputStream = new MonitoredInputStream(delegate.getErrorStream(), true);
                return monitoredInputStream;
            } catch (Exception e) {
                if(Log.LOGSWITCH) {
                    Log.d(e.toString());
                }
                return delegate.getErrorStream();
            }
        }
    }

    @Override
    public long getExpiration() {
        RequestTrace trace = initTrace();
        long d = delegate.getExpiration();
        reporter.updateTransactionState(trace, this);
        return d;
    }

    @Override
    public String getHeaderField(int n) {
        RequestTrace trace = initTrace();
        String s = delegate.getHeaderField(n);
        reporter.updateTransactionState(trace, this);
        return s;
    }

    @Override
    public String getHeaderField(String key) {
        RequestTrace trace = initTrace();
        String s = delegate.getHeaderField(key);
        reporter.updateTransactionState(trace, this);
        return s;
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        RequestTrace trace = initTrace();
        long d = delegate.getHeaderFieldDate(field, defaultValue);
        reporter.updateTransactionState(trace, this);
        return d;
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        RequestTrace trace = initTrace();
        int i = delegate.getHeaderFieldInt(field, defaultValue);
        reporter.updateTransactionState(trace, this);
        return i;
    }

    @Override
    public String getHeaderFieldKey(int n) {
        RequestTrace trace = initTrace();
        String s = delegate.getHeaderFieldKey(n);
        reporter.updateTransactionState(trace, this);
        return s;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        RequestTrace trace = initTrace();
        Map<String, List<String>> ret = delegate.getHeaderFields();
        reporter.updateTransactionState(trace, this);
        return ret;
    }

    @Override
    public long getIfModifiedSince() {
        RequestTrace trace = initTrace();
        long d = delegate.getIfModifiedSince();
        reporter.updateTransactionState(trace, this);
        return d;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        RequestTrace trace = initTrace();
        try {
            // A wrapper is built on every call; if the delegate throws here, for example on an
            // error status, the catch below records the failure on the trace.
            MonitoredInputStream inputStream = new MonitoredInputStream(delegate.getInputStream());
            reporter.updateTransactionState(trace, this);
            if (inputStream != null) {
                inputStream.addStreamListener(new StreamListener() {
                    @Override
                    public void streamComplete(StreamEvent event) {
                        // The isComplete guard keeps a completed trace from having its status or
                        // byte count overwritten when the stream finishes.
                        if (!trace.isComplete()) {
                            reporter.updateStatusCode(trace, delegate);
                            long totalRead = event.getBytes();
                            // Prefer the declared content length unless the response is partial
                            if (trace.getStatusCode() != HTTP_PARTIAL) {
                                long len = delegate.getContentLength();
                                if (len > 0) {
                                    totalRead = len;
                                }
                            }
                            trace.setBytesReceived(totalRead);
                            // Uses the outer instance because inside the anonymous listener this
                            // refers to the listener.
                            reporter.reportDataAfterUpdate(InstrumentedHttpURLConnection.this, trace);
                        }
                        if (Log.LOGSWITCH) {
                            Log.d("getInputStream streamComplete" + event.toString());
                        }
                    }

                    @Override
                    public void streamError(StreamEvent event) {
                        // Stream read failures go through the same error path as failures thrown
                        // directly by the delegate.
                        reporter.reportTransactionStateOnError(InstrumentedHttpURLConnection.this, trace, event.getException());
                        if (Log.LOGSWITCH) {
                            Log.e("getInputStream streamError" + event.toString());
                        }
                    }
                });
            }
            return inputStream;
        } catch (Exception e) {
            // initTrace returns the same trace object as the local variable, since it was created
            // at construction.
            reporter.reportTransactionStateOnError(InstrumentedHttpURLConnection.this, initTrace(), e);
            throw e;
        }
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        RequestTrace trace = initTrace();
        long d = delegate.getLastModified();
        reporter.updateTransactionState(trace, this);
        return d;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        RequestTrace trace = initTrace();
        try {
            MonitoredOutputStream outputStream = new MonitoredOutputStream(delegate.getOutputStream());
            if (outputStream != null) {
                // Stored before the listener is attached so getMonitoredOutputStream can return
                // the wrapper as soon as this method returns.
                monitoredOutputStream = outputStream;
                outputStream.addStreamListener(new StreamListener() {
                    @Override
                    public void streamComplete(StreamEvent event) {
                        if (!trace.isComplete()) {
                            // A declared content-length header takes precedence over the counted bytes
                            String len = delegate.getRequestProperty("content-length");
                            long totalRead = event.getBytes();
                            if (len != null) {
                                try {
                                    totalRead = Long.parseLong(len);
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            trace.setBytesSent(totalRead);
                        }
                        if (Log.LOGSWITCH) {
                            Log.e("getOutputStream streamComplete" + event.toString());
                        }
                    }

                    @Override
                    public void streamError(StreamEvent event) {
                        if (!trace.isComplete()) {
                            // On a write error the bytes counted so far are recorded before the
                            // failure is reported.
                            trace.setBytesSent(event.getBytes());
                        }
                        // This error report is passed the delegate connection, whereas the other
                        // reports in this class pass the wrapper.
                        reporter.reportTransactionStateOnError(delegate, trace, event.getException());
                        if (Log.LOGSWITCH) {
                            Log.e("getOutputStream streamError" + event.toString());
                        }
                    }
                });
            }
            return outputStream;
        } catch (Exception e) {
            reporter.reportTransactionStateOnError(this, initTrace(), e);
            throw e;
        }
    }

    @Override
    public Permission getPermission() throws IOException {
        return delegate.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        // Each call records the current method and marks the trace as coming from URLConnection,
        // so the trace reflects the latest value even if setRequestMethod was never called.
        RequestTrace trace = initTrace();
        String s = delegate.getRequestMethod();
        InstrumentationUtils.setRequestMethod(trace, s);
        trace.setHttpLibType(HttpLibType.URLConnection);
        return s;
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        RequestTrace trace = initTrace();
        try {
            int i = delegate.getResponseCode();
            // Only the status code is copied into the trace here, not the full transaction state.
            reporter.updateStatusCode(trace, delegate);
            return i;
        } catch (Exception e) {
            reporter.reportTransactionStateOnError(this, initTrace(), e);
            throw e;
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        RequestTrace trace = initTrace();
        try {
            String s = delegate.getResponseMessage();
            // The message comes from the status line, so reading it also brings the response
            // headers into the trace.
            reporter.updateTransactionState(trace, this);
            return s;
        } catch (Exception e) {
            reporter.reportTransactionStateOnError(this, trace, e);
            throw e;
        }
    }

    @Override
    public URL getURL() {
        return delegate.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        delegate.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        delegate.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        delegate.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        delegate.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        delegate.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        RequestTrace trace = initTrace();
        try {
            // The delegate is called first, so a ProtocolException for a bad method or an already
            // connected request is raised before the trace records that method.
            delegate.setRequestMethod(method);
            InstrumentationUtils.setRequestMethod(trace, method);
        } catch (Exception e) {
            reporter.reportTransactionStateOnError(this, trace, e);
            throw e;
        }
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        delegate.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        // Uses the delegate's text so the wrapper is indistinguishable from the wrapped connection
        // in logs.
        return delegate.toString();
    }

    @Override
    public boolean usingProxy() {
        // Forwarded as is, because only the delegate knows whether its connection went through a
        // proxy.
        return delegate.usingProxy();
    }
}
