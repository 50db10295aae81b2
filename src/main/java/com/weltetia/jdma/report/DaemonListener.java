/*
 * Receives batch outcomes: the number of deleted rows on success, a status code on failure, and a
 * notice of partial batches.
 */
package com.weltetia.jdma.report;

/**
 * Told by a ReportDaemon how each batch went.
 */
public interface DaemonListener {

    void onReportSuccess(int deletedCount);

    /** status is ReportDaemon.REPORT_STATUS_FAILED or REPORT_STATUS_NODATA. */
    void onReportFailure(int status);

    /** The batch took less than the batch size. */
    void onPendingData();
}
