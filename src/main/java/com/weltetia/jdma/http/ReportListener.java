package com.weltetia.jdma.http;

import com.weltetia.jdma.http.entity.HttpResponse2;
import com.weltetia.jdma.http.exception.ReportException;

public interface ReportListener {

    void onSuccess(HttpResponse2 response);

    void onError(ReportException e);
}
