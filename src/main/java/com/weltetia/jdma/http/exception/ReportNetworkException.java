/*
 * Connection, I/O or non-2xx status failure of a report.
 */
package com.weltetia.jdma.http.exception;

public class ReportNetworkException extends ReportException {

    public ReportNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
