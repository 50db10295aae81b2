/*
 * One report round reads buffered rows from the local database, packs them into the report
 * envelope and posts them over https. When the server answers with c equal to 0, it deletes the
 * rows it sent. reportLoop runs one round, passes the resulting status to the DaemonListener, then
 * blocks on the daemon's own monitor until another thread calls notify. Subclasses call reportLoop
 * repeatedly from run until stop sets stopped. reportType 1 selects the quick_log table and any
 * other value selects statistic; the batch size comes from configuration.
 */
package com.weltetia.jdma.report;

import android.content.Context;

import com.weltetia.jdma.common.codec.CryptoUtil;
import com.weltetia.jdma.common.utils.LogUtil;
import com.weltetia.jdma.common.utils.ProcessUtil;
import com.weltetia.jdma.config.ReportConfig;
import com.weltetia.jdma.config.SdkConfigManager;
import com.weltetia.jdma.data.DatabaseHelper;
import com.weltetia.jdma.data.ReportRecord;
import com.weltetia.jdma.database.LocalDatabase;
import com.weltetia.jdma.http.HttpReporter;
import com.weltetia.jdma.http.ReportResultListener;
import com.weltetia.jdma.http.entity.ReportResponse;
import com.weltetia.jdma.http.entity.request.RequestBuilder;
import com.weltetia.jdma.http.exception.ReportException;
import com.weltetia.jdma.http.exception.ReportNetworkException;
import com.weltetia.jdma.http.exception.ReportTimeoutException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报操作
 */
public abstract class ReportDaemon implements Runnable{
	/**
	 * FAILED is set only by onError; every other unsuccessful outcome, including a non-zero c or a
	 * bad response body, is reported as NODATA.
	 */
	public static final int REPORT_STATUS_SUCCESS = 0;
	public static final int REPORT_STATUS_FAILED = -1;
	public static final int REPORT_STATUS_NODATA = -2;

	protected Context context;
	private DaemonListener listener;
	/**
	 * Static, so enableCompression switches compression on for every daemon at once; it is off
	 * until then.
	 */
	private static boolean compressEnabled = false;
	protected volatile boolean stopped = false;
	/**
	 * Rows removed by the last successful delete, passed to onReportSuccess; it keeps its previous
	 * value when a round deletes nothing.
	 */
	private int deletedCount = 0;
	/**
	 * Written both by reportFromDb and by the HTTP listener callbacks, and returned from
	 * reportFromDb.
	 */
	private int status = 0;

	/*
	 * 上报类型：统计，即时
	 *
	 * android app端上报类型，0:statistic，1:quick_log
	 */
	private int reportType = 0;
	
	public ReportDaemon(Context context, int reportType, DaemonListener listener) {
		this.context = context;
		this.reportType=reportType;
		this.listener = listener;
	}

    /**
     * 压缩
     */
	public static void enableCompression() {
		compressEnabled = true;
	}

	public void stop() {
		stopped = true;
	}

    /**
     * 上传数据
     */
	public void reportLoop() {
		// This local shadows the status field; any status other than SUCCESS goes to
		// onReportFailure.
		int status = reportFromDb();
		if (null != listener) {
			if (status != REPORT_STATUS_SUCCESS)
				listener.onReportFailure(status);
			else
				listener.onReportSuccess(deletedCount);
		}
		try {
			// Blocks until notify is called on this object, as wakeReportThread and stopDaemon do;
			// an interrupt also ends the wait silently.
			synchronized (this) {
				this.wait();
			}
		} catch (InterruptedException e) {
		}
	}

	protected int reportFromDb() {
	    status = REPORT_STATUS_NODATA;

            // When the global report switch is anything other than 1, nothing is read or sent and
            // NODATA is returned.
            if(SdkConfigManager.getInstance().getGlobalConfig().getReportSwitch()!=1){
                return status;

            }
		int count = 0;
		
		final String processName = ProcessUtil.getProcessName(context);
		// Quick-log batches use the quick report threshold for this process; without a loaded
		// report config count stays 0 and the round ends with NODATA.
		if(reportType==1){
		    ReportConfig reportConfig;
                    reportConfig = SdkConfigManager.getInstance().getReportConfig();
                    if (reportConfig != null) {

                            count = reportConfig.getQuickReportRule().getThreshold(processName);
                    }


		}else{

		    count = SdkConfigManager.getInstance().getReportCount(processName);
		}
		LogUtil.d("ReportDemon", "reportFromDB,count=" + count);
		

        if (count == 0)
            return status;

        ArrayList<ReportRecord> records;
        // Up to 10 cached records go first, and the table then tops the batch up to count; for
        // example, count 20 with 3 cached records fetches up to 17 rows from the table.
        records = LocalDatabase.getInstance(context).queryCachedRecords(10);

        int preSize = records.size();
        
        // 不足count条，则从对应表中补取
        String table = "statistic";
        if(reportType==1){
            table="quick_log";       
        }
        
        
        
        int diff = count - preSize;
        int fetchedSize;
        if (diff > 0) {
            ArrayList<ReportRecord> temp = LocalDatabase.getInstance(context).queryRecords(table,diff);
            records.addAll(temp);
            fetchedSize = temp.size();
        } else {
            // When the cache alone fills the batch, no table rows are taken and fetchedSize is set
            // to preSize.
            fetchedSize = preSize;
        }

        if (records.isEmpty())
            return status;

        long firstId = -1L;
        long lastId = -1L;
        String data;
        try {
            JSONObject dataObj = DatabaseHelper.getInstance(context).getReportObject();
            if (dataObj == null)
                return REPORT_STATUS_NODATA;

            JSONArray rows = new JSONArray();
            int size = records.size();

            for (int i = 0; i < size; i++) {
                ReportRecord record = records.get(i);
                rows.put(new JSONObject(record.getContent()));

                // If no table rows were fetched, both ids stay -1, so the success path deletes
                // nothing from the table.
                if (size == preSize)
                    continue;

                // firstId ends as the id of the first fetched row: index 0 sets it first, and
                // index preSize overwrites it when cached rows lead. With 3 cached and 5 fetched
                // rows, firstId is the id at index 3 and lastId the id at index 7, and the delete
                // covers that range.
                if ((preSize > 0 && i == preSize) || i == 0)
                    firstId = Long.valueOf(record.getId());

                if (i == size - 1)
                    lastId = Long.valueOf(record.getId());
            }

            dataObj.put("data", rows);
            data = dataObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return REPORT_STATUS_NODATA;
        } catch (OutOfMemoryError e) {
            return REPORT_STATUS_NODATA;
        }
        String reportUrl = SdkConfigManager.getInstance().getReportUrl();

        HttpReporter httpReporter = new HttpReporter();
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("JD-STD", DatabaseHelper.getInstance(context).getBaseInfo().site_id);

        RequestBuilder request = new RequestBuilder()
                .url("https://" + reportUrl)
                .method("POST").headers(header);

        LogUtil.d("JDMASDK", "reportFromDB:" + data);

        // If compress or encode throws, the trace is printed and the request is built without a
        // body.
        if (compressEnabled) {
            try {
                byte[] compressData = CryptoUtil
                        .compress(data.getBytes());
                String encodeString = CryptoUtil
                        .encode(compressData);
                request.body(encodeString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            request.body(data);
        }
        final long first = firstId;
        final long last = lastId;
        final int total = count;
        
        httpReporter.send(request.build(), new ReportResultListener() {
            @Override
            public void onSuccess(ReportResponse response) {
                try {
                    String responseString = response.getBody();
                    JSONObject responseObj = new JSONObject(responseString);
                    if (responseObj.optString("c", "").equals("0")) {
                        LogUtil.d("JDMASDK", "http report success");
                        /*
                         * success and delete from db
                         */
                        if (first != -1 && last != -1) {
                            String type = "statistic";
                            if (reportType == 1) {
                                type = "quick_log";
                            }
                            // Deletes the fetched id range from the matching table; cached records
                            // are cleared separately below whenever any were included.
                            deletedCount = LocalDatabase.getInstance(context).delete(type, first, last);
                        }
                        if (preSize > 0) {
                            LocalDatabase.getInstance(context).clearCachedRecords();
                        }
                        status = REPORT_STATUS_SUCCESS;
                    }
                    else
                        // 服务器返回时c参数不为0，视为数据上报失败
                        status = REPORT_STATUS_NODATA;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 服务器返回非json格式
                    status = REPORT_STATUS_NODATA;
                } catch (Throwable e) {
                    e.printStackTrace();
                    status = REPORT_STATUS_NODATA;
                }
            }

            @Override
            public void onError(ReportException e) {
                // 设备网络异常等数据上报失败
                // A TLS setup failure fails this report only; the next one is sent over https again.
                status = REPORT_STATUS_FAILED;
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    /*
                     * 分批上传数据
                     */
                    if (fetchedSize < total) {
                        listener.onPendingData();
                    }
                }
            }
        });

		// Returns the status field as it stands once send returns; the listener callbacks write to
		// that same field.
		return status;
	}

}
