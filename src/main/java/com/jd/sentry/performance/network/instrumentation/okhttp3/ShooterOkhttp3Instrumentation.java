/*
 * Gives every OkHttp call its own CallRecorder by putting one shared event-listener factory on
 * clients. builderInit sets the factory on a builder. newCall checks whether a client already
 * carries that factory; if it does not, newCall builds a copy of the client with the factory
 * before making the call. Each CallRecorder fills one RequestTrace from OkHttp's callbacks in call
 * order: request identity at start, then DNS, connect, TLS and first-byte durations, then status
 * and content type. It reports the trace through ActionDataReporter when the body ends or the call
 * fails.
 */
package com.jd.sentry.performance.network.instrumentation.okhttp3;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.instrumentation.InstrumentationUtils;
import com.jd.sentry.performance.network.instrumentation.RequestTrace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes a client record each call: its phases are timed by an event listener and the call is
 * reported once, when the response body has been read or the call failed.
 */
public class ShooterOkhttp3Instrumentation {

    /**
     * One instance is shared, so newCall can recognise an instrumented client by reference. A new
     * recorder is created for each call, so the per-call fields below are never shared between
     * calls.
     */
    private static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new CallRecorder();
        }
    };

    /**
     * Returns Object rather than the builder type, so callers cast it back, as newCall does.
     */
    public static Object builderInit(OkHttpClient.Builder builder) {
        return builder.eventListenerFactory(FACTORY);
    }

    public static Call newCall(OkHttpClient client, Request request) {
        // This is a reference comparison. A client built through builderInit keeps this exact
        // factory and is used as is. Any other client is copied through newBuilder, which leaves
        // the caller's client untouched, and the copy serves only this one call.
        if (client.eventListenerFactory() != FACTORY) {
            client = ((OkHttpClient.Builder) builderInit(client.newBuilder())).build();
        }
        return client.newCall(request);
    }

    /**
     * Start marks are wall-clock milliseconds. dns, tcp, ssl and first are durations derived from
     * them, and they stay 0 for phases OkHttp skips, such as DNS and connect on a pooled
     * connection.
     */
    static class CallRecorder extends EventListener {
        private final RequestTrace trace = new RequestTrace();
        private long dnsStart;
        private long connectStart;
        private long secureStart;
        private long requestEnd;
        private long responseStart;
        private int dns;
        private int tcp;
        private int ssl;
        private int first;

        private static long now() {
            return System.currentTimeMillis();
        }

        @Override
        public void callStart(Call call) {
            Request request = call.request();
            trace.setUrl(request.url().toString());
            trace.setHost(request.url().host());
            trace.setHttpLibType(HttpLibType.OkHttp);
            InstrumentationUtils.setRequestMethod(trace, request.method());
            trace.setRequestIdentity(Sentry.getSentryConfig().getRequestIdentityResolver()
                    .generateRequestIdentity(request.method(), request.url().host()));
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            dnsStart = now();
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            dns = (int) (now() - dnsStart);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            connectStart = now();
        }

        @Override
        public void secureConnectStart(Call call) {
            secureStart = now();
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            ssl = (int) (now() - secureStart);
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            // The connect span includes the TLS handshake, which ends before connectEnd, so ssl is
            // subtracted: connect 300 ms with ssl 120 gives tcp 180. For plain HTTP, ssl stays 0
            // and tcp is the whole span.
            tcp = (int) (now() - connectStart) - ssl;
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            // The header end and the body end both set requestEnd, so it holds whichever was sent
            // last; a request without a body keeps the header time.
            requestEnd = now();
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            requestEnd = now();
            trace.setBytesSent(byteCount);
        }

        @Override
        public void responseHeadersStart(Call call) {
            responseStart = now();
            // Time from the request being sent to the first response byte: sent at 1000 and
            // headers starting at 1250 gives 250.
            first = (int) (responseStart - requestEnd);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            trace.setStatusCode(response.code());
            String type = response.header("Content-Type");
            // Drops parameters, so "text/html; charset=utf-8" becomes "text/html"; a missing
            // header becomes an empty string.
            trace.setContentType(type == null ? "" : type.split(";")[0]);
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            trace.setBytesReceived(byteCount);
            // The last timing runs from request end to body end, so it covers both response
            // headers and body download.
            trace.setTimings(dns, tcp, ssl, first, (int) (now() - requestEnd));
            ActionDataReporter.report(trace.getTransactionData());
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            InstrumentationUtils.recordException(trace, ioe);
            // A failed call keeps whatever phase durations were reached and reports 0 for the
            // download.
            trace.setTimings(dns, tcp, ssl, first, 0);
            ActionDataReporter.reportException(trace.getTransactionData());
        }
    }
}
