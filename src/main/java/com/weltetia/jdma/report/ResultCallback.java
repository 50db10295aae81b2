/*
 * Three callbacks of one instant report: the data, then success or failure.
 */
package com.weltetia.jdma.report;

/**
 * Result of one instant report; onReportData gets the event JSON before it is sent.
 */
public interface ResultCallback {

    void onReportData(String data);

    void onSuccess();

    void onFailure();
}
