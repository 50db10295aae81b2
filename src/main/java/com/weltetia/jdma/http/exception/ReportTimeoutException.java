/*
 * A report whose connect or read ran past its timeout.
 */
package com.weltetia.jdma.http.exception;

public class ReportTimeoutException extends ReportException {

    public ReportTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
