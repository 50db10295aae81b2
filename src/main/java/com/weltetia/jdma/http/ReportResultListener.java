/*
 * Adds an end-of-request callback that runs for both outcomes.
 */
package com.weltetia.jdma.http;

/**
 * A ReportListener that is also told when the request is over, after onSuccess or onError.
 */
public interface ReportResultListener extends ReportListener {

    void onComplete();
}
