/*
 * Wraps an existing HttpsURLConnection so that calls are forwarded to it while one RequestTrace
 * per wrapper is filled in and reported through a TransactionUpdater. The trace is created on
 * first use and shared by all methods and stream listeners. Header and metadata getters refresh
 * its content type, length and status code after the delegate answers. Calls that can fail report
 * the trace with the exception and then rethrow it. getInputStream and getOutputStream wrap the
 * delegate's streams so byte counts are set when a stream ends, and disconnect reports a trace
 * that has not yet completed.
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
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnectionExtension extends HttpsURLConnection {
    /**
     * Public so that TransactionUpdater can unwrap this class and read headers from the real
     * connection when recording an error.
     */
    public HttpsURLConnection delegate;

    /**
     * Created on the first successful getErrorStream and handed back on every later call.
     */
    MonitoredInputStream errorStreamWrapper;
    /**
     * Null until getOutputStream succeeds; each call to getOutputStream replaces it with the
     * newest wrapper.
     */
    MonitoredOutputStream outputStreamWrapper;

    /**
     * Created once by getTransactionState and kept for the life of the wrapper, so the stream
     * listeners and the reports all work on the same trace.
     */
    private RequestTrace transactionState;
    private TransactionUpdater updater;

    private final static String TAG = HttpsURLConnectionExtension.class.getSimpleName();



    public MonitoredOutputStream getOutputStreamWrapper(){
        return outputStreamWrapper;
    }

    public HttpsURLConnectionExtension(HttpsURLConnection connection) {
        super(connection.getURL());
        this.delegate = connection;
        updater = new TransactionUpdater();
        // Builds and instruments the trace from the delegate before any other call, so later
        // getters and error paths find it ready.
        getTransactionState();

        if (connection != null){
            // Passes the URL host to DnsTimer at construction, before connect is called.
            DnsTimer.lookupHostTime(connection.getURL().getHost());
        }

    }
    /**
     * Lazily creates the trace, lets InstrumentationUtils inspect the delegate and tags it as
     * URLConnection; every later call returns the same instance.
     */
    private RequestTrace getTransactionState() {
        if (transactionState == null) {
            transactionState = new RequestTrace();

            InstrumentationUtils.inspectAndInstrument(transactionState, delegate);

            transactionState.setHttpLibType(HttpLibType.URLConnection);

        }

        return transactionState;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {

        // Makes sure the trace exists before connecting, so a failure can be reported on it.
        getTransactionState();
        try {
            delegate.connect();
        } catch (Exception e) {
            // Reports the trace with the exception, then rethrows the original exception unchanged
            // to the caller.
            updater.reportTransactionStateOnError(this, getTransactionState(), e);
            throw e;
        }
    }

    /** Records the transaction data on disconnect() unless it has already been reported.
     */
    @Override
    public void disconnect() {
        if (null != transactionState && !transactionState.isComplete()) {
            updater.reportTransactionState(this, transactionState);
        }
        // Reporting reads the status code and headers through this wrapper, so it has to run
        // before the delegate is disconnected.
        delegate.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public String getCipherSuite() {
        return delegate.getCipherSuite();
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        RequestTrace state = getTransactionState();
        try {
            Object content = delegate.getContent();
            // Once the content has been read, the whole trace is refreshed from the connection and
            // reported.
            updater.reportTransactionState(this, state);
            return content;
        } catch (Exception e) {
            updater.reportTransactionStateOnError(this, state, e);
            throw e;
        }
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        RequestTrace state = getTransactionState();
        try {
            Object content = delegate.getContent(types);
            updater.reportTransactionState(this, state);
            return content;
        } catch (Exception e) {
            updater.reportTransactionStateOnError(this, state, e);
            throw e;
        }
    }

    @Override
    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        RequestTrace state = getTransactionState();
        int cl = delegate.getContentLength();
        // Reads the length from the delegate a second time and stores it as bytes received on the
        // trace.
        updater.updateContentLength(state, delegate);
        return cl;
    }


    @Override
    public String getContentType() {
        RequestTrace state = getTransactionState();
        String contenttype = delegate.getContentType();
        // Stores the content type with any parameters after ';' removed.
        updater.updateContentType(state,delegate);
        return contenttype;
    }



    @Override
    public long getDate() {
        RequestTrace state = getTransactionState();
        long date=delegate.getDate();
        // Passing this rather than delegate routes the updater's reads through this class's
        // overridden getters; those pass delegate to the updater, so the calls do not recurse.
        updater.updateTransactionState(state,this);
        return date;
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
        getTransactionState();
        InputStream is = null;

        // Later calls reuse the first wrapper, so the same stream is returned.
        if (errorStreamWrapper != null) {
            is = errorStreamWrapper;
        } else {
            try {
                errorStreamWrapper = new MonitoredInputStream(delegate.getErrorStream(), true);
                is = errorStreamWrapper;
            } catch (Exception e) {
                // If wrapping fails, the raw delegate error stream is returned unmonitored and
                // errorStreamWrapper stays null, so the next call tries wrapping again.
                if (Log.LOGSWITCH) Log.d(e.toString());
                is = delegate.getErrorStream();
            }
        }
        return is;
    }

    @Override
    public long getExpiration() {
        RequestTrace state = getTransactionState();
        long expiration = delegate.getExpiration();
        updater.updateTransactionState(state, this);
        return expiration;
    }

    @Override
    public String getHeaderField(int n) {

        RequestTrace state = getTransactionState();
        String value = delegate.getHeaderField(n);
        updater.updateTransactionState(state, this);
        return value;
    }

    @Override
    public String getHeaderField(String key) {

        RequestTrace state = getTransactionState();
        String fieldValue = delegate.getHeaderField(key);
        updater.updateTransactionState(state, this);
        return fieldValue;
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        RequestTrace state = getTransactionState();
        long d = delegate.getHeaderFieldDate(field, defaultValue);
        updater.updateTransactionState(state, this);
        return d;
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        RequestTrace state = getTransactionState();
        int retInt = delegate.getHeaderFieldInt(field, defaultValue);
        updater.updateTransactionState(state, this);
        return retInt;
    }

    @Override
    public String getHeaderFieldKey(int n) {
        RequestTrace state = getTransactionState();
        String key = delegate.getHeaderFieldKey(n);
        updater.updateTransactionState(state, this);
        return key;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {

        RequestTrace state = getTransactionState();
        Map<String,List<String>> fields = delegate.getHeaderFields();
        updater.updateTransactionState(state, this);
        return fields;
    }



    @Override
    public HostnameVerifier getHostnameVerifier() {
        return delegate.getHostnameVerifier();
    }

    @Override
    public long getIfModifiedSince() {

        RequestTrace state = getTransactionState();
        long ifModifiedSince = delegate.getIfModifiedSince();
        updater.updateTransactionState(state, this);
        return ifModifiedSince;
    }

    @Override
    public InputStream getInputStream() throws IOException {

        final RequestTrace trace = getTransactionState();
        try {
            // Unlike the error stream, a new monitored stream with a new listener is made on every
            // call.
            MonitoredInputStream is = new MonitoredInputStream(delegate.getInputStream());
            // Stores the header values now; the listener later overwrites the byte count with the
            // figure computed when the stream ends.
            updater.updateTransactionState(trace, this);

            if (is != null) {
                is.addStreamListener(new StreamListener() {

                    @Override
                    public void streamComplete(StreamEvent streamEvent) {
                        // Once the trace is complete, further completions only log.
                        if (!trace.isComplete()) {
                            // The status code is refreshed first because the HTTP_PARTIAL check
                            // below depends on it.
                            updater.updateStatusCode(trace, delegate);
                            long bytesRead = streamEvent.getBytesTransferred();
                            long byteCount;

                            // partial content keeps the bytes actually read; otherwise the declared content length is preferred when known
                            if (trace.getStatusCode() == HTTP_PARTIAL) {
                                byteCount = bytesRead;
                            } else {
                                byteCount = delegate.getContentLength();
                                // Example: status 200 with Content-Length 1024 records 1024 even
                                // if fewer bytes were read; Content-Length unknown (-1) with 800
                                // bytes read records 800; status 206 with 500 bytes read records
                                // 500.
                                if (byteCount <= 0) {
                                    byteCount = bytesRead;
                                }
                            }
                            // Overwrites the length stored by updateTransactionState when the
                            // stream was opened.
                            trace.setBytesReceived(byteCount);

                            // Calls reportDataAfterUpdate rather than reportTransactionState so
                            // the byte count just set is not overwritten again by
                            // updateContentLength.
                            updater.reportDataAfterUpdate(HttpsURLConnectionExtension.this, trace);
                        }

                        if (Log.LOGSWITCH) Log.d("getInputStream streamComplete" + streamEvent.toString());
                    }

                    @Override
                    public void streamError(StreamEvent streamEvent) {
                        // Reports every stream error; reportDataAfterUpdate still returns early
                        // if the trace is already complete.
                        updater.reportTransactionStateOnError(HttpsURLConnectionExtension.this, trace, streamEvent.getException());
                        if (Log.LOGSWITCH)
                            Log.e("getInputStream streamError" + streamEvent.toString());
                    }
                });
            }

            return is;

        } catch (Exception e) {
            // Failures while opening the stream are reported with the exception and then rethrown.
            updater.reportTransactionStateOnError(this, getTransactionState(), e);
            throw e;
        }
    }



    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        RequestTrace state = getTransactionState();
        long lastModified = delegate.getLastModified();
        updater.updateTransactionState(state, this);
        return lastModified;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return delegate.getLocalCertificates();
    }

    @Override
    public Principal getLocalPrincipal() {
        return delegate.getLocalPrincipal();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        final RequestTrace trace = getTransactionState();
        try {
            MonitoredOutputStream os = new MonitoredOutputStream(delegate.getOutputStream());
            if (os != null) {

                // Kept so callers can reach the monitored stream through getOutputStreamWrapper.
                outputStreamWrapper = os ;
                os.addStreamListener(new StreamListener() {

                    @Override
                    public void streamComplete(StreamEvent streamEvent) {
                        if (!trace.isComplete()) {
                            // The request property is read from the delegate, so a value given
                            // through setRequestProperty here decides the count.
                            String contentLength = delegate.getRequestProperty("content-length");
                            long byteCount = streamEvent.getBytesTransferred();
                            if (contentLength != null) {
                                try {
                                    // Example: property "2048" with 1000 bytes written records
                                    // 2048; property "abc" throws NumberFormatException, which is
                                    // ignored, so 1000 is kept.
                                    byteCount = Long.parseLong(contentLength);
                                } catch (NumberFormatException nfe) { }
                            }
                            // Finishing the request body only records bytes sent; reporting is
                            // left to the input stream, getContent, disconnect or an error.
                            trace.setBytesSent(byteCount);
                        }
                        if (Log.LOGSWITCH) Log.e("getOutputStream streamComplete" + streamEvent.toString());
                    }

                    @Override
                    public void streamError(StreamEvent streamEvent) {
                        if (!trace.isComplete()) {
                            // Records the bytes written before the failure, then reports the trace
                            // with the stream's exception.
                            trace.setBytesSent(streamEvent.getBytesTransferred());
                        }
                        updater.reportTransactionStateOnError(HttpsURLConnectionExtension.this, trace, streamEvent.getException());

                        if (Log.LOGSWITCH) Log.e("getOutputStream streamError" + streamEvent.toString());
                    }
                });
            }

            return os;
        } catch (Exception e) {
            updater.reportTransactionStateOnError(this, getTransactionState(), e);
            throw e;
        }
    }



    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return delegate.getPeerPrincipal();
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
        RequestTrace state = getTransactionState();
        String method = delegate.getRequestMethod();
        // Records the method on the trace each time it is read.
        InstrumentationUtils.setRequestMethod(state, method);
        return method;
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
        final RequestTrace trace = getTransactionState();
        try {
            int code = delegate.getResponseCode();
            // updateStatusCode reads the code from the delegate again and stores it on the trace.
            updater.updateStatusCode(trace, delegate);
            return code;
        } catch (Exception e) {
            // A failed status read, for example an I/O error while sending the request, is
            // reported and then rethrown.
            updater.reportTransactionStateOnError(this, getTransactionState(), e);
            throw e;
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        final RequestTrace state = getTransactionState();
        try {
            String message = delegate.getResponseMessage();
            // The message is returned as is; only the trace's content type, length and status are
            // refreshed.
            updater.updateTransactionState(state, this);
            return message;
        } catch (Exception e) {
            updater.reportTransactionStateOnError(this, state, e);
            throw e;
        }
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return delegate.getSSLSocketFactory();
    }

    @Override
    public Certificate[] getServerCertificates()  throws SSLPeerUnverifiedException {
        try {
            return delegate.getServerCertificates();

        } catch (Exception e) {
            // Errors such as SSLPeerUnverifiedException are reported on the trace before being
            // rethrown.
            updater.reportTransactionStateOnError(this, getTransactionState(), e);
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
    public void setAllowUserInteraction(boolean allow) {
        delegate.setAllowUserInteraction(allow);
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
    public void setHostnameVerifier(HostnameVerifier verifier) {
        delegate.setHostnameVerifier(verifier);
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
        RequestTrace state = getTransactionState();
        try {
            delegate.setRequestMethod(method);
            // The method is recorded only after the delegate has accepted it; a ProtocolException
            // is reported and rethrown.
            InstrumentationUtils.setRequestMethod(state, method);
        } catch (Exception e) {
            updater.reportTransactionStateOnError(this, state, e);
            throw e;
        }
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // Goes straight to the delegate, where getOutputStream's listener later reads
        // "content-length".
        delegate.setRequestProperty(field, newValue);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory factory) {
        delegate.setSSLSocketFactory(factory);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        // Uses the delegate's text, so log output shows the real connection.
        return delegate.toString();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }
}
