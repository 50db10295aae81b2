/*
 * Callback for one report request: onSuccess with the response, or onError with the failure.
 */
package com.weltetia.jdma.http;

import com.weltetia.jdma.http.entity.ReportResponse;
import com.weltetia.jdma.http.exception.ReportException;

public interface ReportListener {

    void onSuccess(ReportResponse response);

    void onError(ReportException e);
}
