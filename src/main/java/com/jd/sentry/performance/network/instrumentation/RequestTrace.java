/*
 * Collects a request's details through setters while it runs; getTransactionData then completes
 * the trace once and builds the report data. Total time counts from the object's creation unless
 * setStartTime moves the start. Timings come from setTimings when the HTTP library supplied them,
 * and otherwise from TimingRegistry's per-host values recorded by the socket hooks. The URL is
 * split at its first question mark into path and query.
 */
package com.jd.sentry.performance.network.instrumentation;

import com.jd.push.NetworkUtil;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.RequestMethodType;
import com.jd.sentry.performance.network.timing.HostTiming;
import com.jd.sentry.performance.network.timing.TimingRegistry;
import com.jd.sentry.util.SessionUtil;

/**
 * State of one request from its start until it is reported once.
 */
public class RequestTrace {

    private String url;
    private String host;
    /**
     * Defaults to the construction time, so a trace made well before the request starts adds that
     * gap to the total.
     */
    private long startTime = System.currentTimeMillis();
    private RequestMethodType requestMethod = RequestMethodType.GET;
    private HttpLibType httpLibType = HttpLibType.URLConnection;
    /**
     * Stays -1 in the report when no response status was set.
     */
    private int statusCode = -1;
    private int errorCode;
    private String errorMessage;
    private boolean error;
    private long bytesSent;
    private long bytesReceived;
    private String contentType;
    private String requestIdentity;
    private boolean complete;
    private int[] timings;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRequestMethod(RequestMethodType requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setHttpLibType(HttpLibType httpLibType) {
        this.httpLibType = httpLibType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Any call marks the trace as failed, even one with a zero code.
     */
    public void setError(int errorCode, String errorMessage) {
        this.error = true;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return error;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setRequestIdentity(String requestIdentity) {
        this.requestIdentity = requestIdentity;
    }

    /**
     * Timings the HTTP library measured itself (ms), used instead of the socket hooks' ones.
     */
    public void setTimings(int dns, int tcp, int ssl, int firstPackage, int totalPackage) {
        // The slot order matters: getTransactionData reads the slots as dns, tcp, ssl, first
        // package and total package.
        timings = new int[]{dns, tcp, ssl, firstPackage, totalPackage};
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Completes the trace and gives its data with the host's timings; null once completed.
     */
    public synchronized NetworkTransactionData getTransactionData() {
        // Synchronized together with the flag, so only one caller gets the data even when threads
        // race; every later call gets null.
        if (complete) {
            return null;
        }
        complete = true;
        // Example: created at 10000 and completed at 10420 gives a total of 420 ms.
        int total = (int) (System.currentTimeMillis() - startTime);
        // A trace without a host finds no host timing, so its first-package time is 0.
        HostTiming timing = host == null ? null : TimingRegistry.getTimingsMap().getTiming(host);
        int first = timing == null ? 0 : timing.getFirstTime();
        // Without library timings, the slots are filled from the registry for the host in the
        // setTimings order; when the host has no timing entry, both package slots are 0.
        int[] t = timings != null ? timings : new int[]{TimingRegistry.consumeCount(host),
                TimingRegistry.consumeRecordTime(host), TimingRegistry.consumeReadTiming(host), first,
                timing == null ? first : timing.getRemainTime()};
        String query = null;
        // Splits at the first '?': "/b?x=1" gives the path "/b" and the query "x=1"; without a
        // '?', the query stays null and the whole URL is kept.
        int q = url == null ? -1 : url.indexOf('?');
        if (q >= 0) {
            query = url.substring(q + 1);
        }
        NetworkTransactionData data = new NetworkTransactionData(q >= 0 ? url.substring(0, q) : url, requestIdentity,
                total, statusCode, errorCode, bytesSent, bytesReceived, null, query, requestMethod, httpLibType,
                t[0], t[1], t[2], t[3], SessionUtil.getSessionId(), contentType, errorMessage, error);
        // The total package time has no constructor parameter, so it is set after construction.
        data.setTotalPackageTime(t[4]);
        try {
            // A runtime failure while reading the network type leaves that field unset instead of
            // losing the whole report.
            data.setNetworkType(NetworkUtil.getNetworkType(Sentry.getApplication()));
        } catch (RuntimeException ignored) {
        }
        return data;
    }
}
