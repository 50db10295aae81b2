/*
 * Takes its message and cause from the one exception it wraps, which it also keeps for
 * getException.
 */
package com.weltetia.jdma.http.exception;

/**
 * TLS failure; getException() is the underlying security exception.
 */
public class ReportSslException extends ReportException {

    private final Exception exception;

    public ReportSslException(Exception exception) {
        super(exception.getMessage(), exception);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
