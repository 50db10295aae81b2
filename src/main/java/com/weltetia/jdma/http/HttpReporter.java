/*
 * Performs one blocking HttpURLConnection exchange for a built Request and turns the outcome into
 * either a ReportResponse or a ReportException. Timeout, TLS, other I/O and non-2xx failures are
 * caught and handed to the listener's onError, and a ReportResultListener also gets onComplete
 * afterwards. The connection is disconnected before any listener call.
 */
package com.weltetia.jdma.http;

import com.weltetia.jdma.http.entity.ReportResponse;
import com.weltetia.jdma.http.entity.request.RequestBuilder;
import com.weltetia.jdma.http.exception.ReportException;
import com.weltetia.jdma.http.exception.ReportNetworkException;
import com.weltetia.jdma.http.exception.ReportSslException;
import com.weltetia.jdma.http.exception.ReportTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Sends one request on the calling thread and calls the listener before it returns.
 */
public class HttpReporter {

    /**
     * 15000 milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;

    public void send(RequestBuilder.Request request, ReportListener listener) {
        ReportResponse response = null;
        ReportException error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(request.method);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    // Headers with a null value are skipped rather than sent.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (request.body != null) {
                // Output must be enabled before getOutputStream; the body goes out as UTF-8 bytes.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division picks the status class: 204 / 100 is 2, so any 2xx counts as
            // success, while 304 or 500 does not.
            if (code / 100 == 2) {
                response = new ReportResponse(read(connection.getInputStream()));
            } else {
                error = new ReportNetworkException("HTTP " + code, null);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it is caught ahead of the general case
            // to keep its own type.
            error = new ReportTimeoutException(e.getMessage(), e);
        } catch (SSLException e) {
            // When the SSL error wraps a GeneralSecurityException, such as a certificate failure,
            // that cause is what getException returns.
            error = new ReportSslException(e.getCause() instanceof GeneralSecurityException ? (Exception) e.getCause() : e);
        } catch (IOException e) {
            error = new ReportNetworkException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (listener != null) {
            // response is set only on the 2xx path, so a null response here means error holds the
            // failure.
            if (response != null) {
                listener.onSuccess(response);
            } else {
                listener.onError(error);
            }
            if (listener instanceof ReportResultListener) {
                ((ReportResultListener) listener).onComplete();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // Bytes are gathered first and decoded once, so a multi-byte character split across two
        // reads stays whole.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
