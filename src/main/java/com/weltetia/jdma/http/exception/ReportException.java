/*
 * Common base of the report failures, each keeping a message and a cause.
 */
package com.weltetia.jdma.http.exception;

/**
 * A report that did not reach the server or was refused by it.
 */
public class ReportException extends Exception {

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
