/*
 * Fills a RequestTrace from an HttpURLConnection and hands the result to ActionDataReporter.
 * updateTransactionState combines three updates: the content type, the content length as bytes
 * received, and the status code. reportTransactionState and reportTransactionStateOnError run that
 * update and then reportDataAfterUpdate. It skips traces that are already complete, sets a request
 * identity from method and host, and reports on the exception or the normal path depending on
 * hasError. The class holds no fields, so all its state lives in the trace passed in.
 */
package com.jd.sentry.performance.network.instrumentation.urlconnection;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.InstrumentationUtils;
import com.jd.sentry.performance.network.instrumentation.NetworkTransactionData;
import com.jd.sentry.performance.network.instrumentation.RequestTrace;
import com.jd.sentry.performance.network.setting.ConnectionInfoReader;
import com.jd.sentry.util.Log;

import java.net.HttpURLConnection;

public class TransactionUpdater {


    /**
     * Updates the trace from the connection and reports it when getContent() or the connection has finished.
     * @param connection
     * @param requestTrace
     */
    public void reportTransactionState(HttpURLConnection connection, RequestTrace requestTrace) {
        if (Log.LOGSWITCH) Log.d("UpdateTransactionState", "reportTransactionState() when getContent or connection finished.");

        // The connection may be a wrapper, in which case its overridden getters also refresh the
        // trace from the delegate.
        updateTransactionState(requestTrace, connection);

        reportDataAfterUpdate(connection, requestTrace);
    }

    /**
     * Updates the trace from the connection, records the exception and reports it.
     * @param connection
     * @param requestTrace
     * @param e
     */
    public void reportTransactionStateOnError(HttpURLConnection connection, RequestTrace requestTrace, Exception e) {
        if (Log.LOGSWITCH) Log.d("UpdateTransactionState", "reportTransactionState() when exception occured.");
        try {
            HttpURLConnection realConnection ;

            // Unwraps to the delegate so that a failing header read here does not go back through
            // the wrapper's own error reporting.
            if (connection instanceof HttpsURLConnectionExtension) {
                realConnection = ((HttpsURLConnectionExtension)connection).delegate;
            }else if(connection  instanceof InstrumentedHttpURLConnection){
                realConnection = ((InstrumentedHttpURLConnection)connection).delegate;
            }else{
                realConnection = connection;
            }

            // update status code and content type as well
            updateTransactionState(requestTrace, realConnection);

            // The exception is recorded after the header update and before the report.
            InstrumentationUtils.recordException(requestTrace, e);

            // The original connection, not the unwrapped one, is what ConnectionInfoReader reads
            // method and host from.
            reportDataAfterUpdate(connection, requestTrace);

        } catch (Throwable th){
            if (Log.LOGSWITCH) Log.e("UpdateTransactionState", "HttpsURLConnectionExtension error() has an error : ", th);
        }
    }

    public void updateTransactionState(RequestTrace requestTrace, HttpURLConnection connection) {
        if (Log.LOGSWITCH) Log.d("UpdateTransactionState", "updateTransactionState()");

        updateContentType(requestTrace, connection);
        updateContentLength(requestTrace, connection);
        updateStatusCode(requestTrace, connection);

    }

    public  void updateContentType(RequestTrace requestTrace, HttpURLConnection connection) {
        if (Log.LOGSWITCH) Log.d("UpdateTransactionState", "updateContentType()");
        String contentType= connection.getContentType();
        if(contentType!=null) {
            // Example: "text/html; charset=utf-8" becomes "text/html"; a missing header becomes
            // "".
            contentType = contentType.split(";")[0];
        }else{
            contentType="";
        }
        requestTrace.setContentType(contentType);
    }

    public  void updateContentLength(RequestTrace requestTrace, HttpURLConnection connection) {
        if (Log.LOGSWITCH) Log.d("UpdateTransactionState", "updateContentLength()");
        // Stores the declared length, which HttpURLConnection gives as -1 when it is unknown; the
        // input stream listener may later overwrite it.
        requestTrace.setBytesReceived(connection.getContentLength());
    }
    public  void updateStatusCode(RequestTrace requestTrace, HttpURLConnection connection) {
        try {
            if (Log.LOGSWITCH) Log.d("UpdateTransactionState", "updateStatusCode()");
            // getResponseCode can fail on I/O; the failure is printed and ignored, leaving the
            // previous status on the trace.
            requestTrace.setStatusCode(connection.getResponseCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the transaction data once the trace has been updated, unless it is already complete.
     * @param connection
     * @param trace
     */
    public void reportDataAfterUpdate(HttpURLConnection connection, RequestTrace trace) {
        // A trace that is already complete is never reported again from here, which the listeners
        // and disconnect rely on.
        if (trace.isComplete()) return;

        if (Log.LOGSWITCH) Log.d("UpdateTransactionState", "reportDataAfterUpdate()");

        ConnectionInfoReader connectionInfo = new ConnectionInfoReader();

        // The identity comes from the resolver in the global Sentry configuration, fed with the
        // connection's method and host.
        trace.setRequestIdentity(Sentry.getSentryConfig().getRequestIdentityResolver()
                .generateRequestIdentity(connectionInfo.getMethod(connection), connectionInfo.getHost(connection)));
        NetworkTransactionData networkTransactionData = trace.getTransactionData();
        // Nothing is sent when the trace yields no transaction data.
        if (networkTransactionData != null) {
            if (trace.hasError()){
                ActionDataReporter.reportException(networkTransactionData);
            } else {
                ActionDataReporter.report(networkTransactionData);
            }
        }

    }
}
