/*
 * Sends one set of parameters to the report server right away, off the calling thread, without
 * going through the database queue. Both public entry points hand the work to TaskExecutor.
 * sendReport wraps the parameters in the report envelope from DatabaseHelper, compresses and
 * encodes it, and posts it over https. The caller learns the outcome only through the optional
 * ResultCallback; the plain variant just prints failures.
 */
package com.weltetia.jdma.report;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.jdma.common.codec.CryptoUtil;
import com.weltetia.jdma.common.utils.LogUtil;
import com.weltetia.jdma.common.utils.ParamsToJsonUtil;
import com.weltetia.jdma.common.utils.TaskExecutor;
import com.weltetia.jdma.config.SdkConfigManager;
import com.weltetia.jdma.data.DatabaseHelper;
import com.weltetia.jdma.http.HttpReporter;
import com.weltetia.jdma.http.ReportListener;
import com.weltetia.jdma.http.entity.ReportResponse;
import com.weltetia.jdma.http.entity.request.RequestBuilder;
import com.weltetia.jdma.http.exception.ReportException;
import com.weltetia.jdma.http.exception.ReportNetworkException;
import com.weltetia.jdma.http.exception.ReportTimeoutException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstantReporter {

	/**
	 * Lazily created singleton; the context passed on the first getInstance call is the one kept
	 * for every later report.
	 */
	private static InstantReporter instance;
	/**
	 * Chooses a compressed, encoded body over the raw JSON text; it starts true.
	 */
	private boolean compress = true;
	private Context context;

	private InstantReporter(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked under the class lock so only one instance is built when several threads call
	 * this first; later context arguments are ignored.
	 */
	public static InstantReporter getInstance(Context context) {
		if (instance == null) {
			synchronized (InstantReporter.class) {
				if (instance == null) {
					instance = new InstantReporter(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A non-empty reportIp replaces the configured report URL for this one request; any throwable
	 * is only printed.
	 */
	public void reportInstantly(final HashMap<String, String> params, final String reportIp) {
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					sendReport(params, reportIp, null);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		});

	}
	   /**
	    * Uses the configured report URL; an unexpected throwable from sendReport still reaches the
	    * callback as onFailure.
	    */
	   public void reportInstantlyWithCallback(final HashMap<String, String> params, final ResultCallback callback) {
	        TaskExecutor.getInstance().execute(new Runnable() {

	            @Override
	            public void run() {
	                try {
	                    sendReport(params, null, callback);
	                } catch (Throwable e) {
	                    e.printStackTrace();
	                    if (callback != null) {
	                        callback.onFailure();
	                    }
	                }

	            }
	        });

	    }
	   /**
	    * The params become the single element of the envelope's data array, and the whole envelope
	    * is sent as one request.
	    */
	   private void sendReport(final HashMap<String, String> params, final String address, final ResultCallback callback) {
        String reportData="";
        String originData="";
	    try {
            JSONObject rootObject = DatabaseHelper.getInstance(context).getReportObject();
            // Without a base envelope there is nothing to send, so the callback fails and no
            // request is made.
            if (rootObject == null){
                if(callback!=null){
                    callback.onFailure();
                }
                return;
            }
            JSONArray dataArray = new JSONArray();
            originData = ParamsToJsonUtil.toJson(params);
            dataArray.put(new JSONObject(originData));
            rootObject.put("data", dataArray);
            reportData = rootObject.toString();
            LogUtil.d("reportInstantly's data:"+reportData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
	    // The caller receives the JSON form of its params before the request goes out, whether or
	    // not it later succeeds.
	    if(callback!=null){
	        callback.onReportData(originData);
	    }
		HttpReporter httpReporter = new HttpReporter();
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("JD-STD", DatabaseHelper.getInstance(context).getBaseInfo().site_id);
		String reportUrl = TextUtils.isEmpty(address) ? SdkConfigManager.getInstance().getReportUrl() : address;
		String reportAddress = "https://" + reportUrl;
		RequestBuilder request = new RequestBuilder()
				.url(reportAddress).method("POST")
				.headers(header);
		if (compress) {
			try {
				// A null compression result fails the report without sending; if compress or
				// encode throws, the trace is printed and the request is built with no body set.
				byte[] compressData = CryptoUtil.compress(reportData.getBytes());
				if (compressData != null) {
					String encodeString = CryptoUtil.encode(compressData);
					request.body(encodeString);
				}else{
				    if(callback!=null){
                        callback.onFailure();
                    }
				    return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else {
			request.body(reportData);
		}

		
		
		
		httpReporter.send(request.build(), new ReportListener() {

			@Override
			public void onSuccess(ReportResponse response) {
				try {
					JSONObject responseObj = new JSONObject(response.getBody());
					// Only a c field equal to the string 0 counts as success; any other value, a
					// missing field or an unparseable body ends in onFailure.
					if (responseObj.optString("c", "").equals("0")) {
						LogUtil.d("http report instantly success");
						if(callback!=null){
	                        callback.onSuccess();
	                    }
					}else{

                        if(callback!=null){
                            callback.onFailure();
                        }
					}
				} catch (Throwable e) {
					e.printStackTrace();
					if(callback!=null){
                        callback.onFailure();
                    }
				}
				
				
			}

			@Override
			public void onError(ReportException e) {
				// A TLS setup failure fails this report only; the next one is sent over https again.
				if(callback!=null){
                    callback.onFailure();
                }
			}
		});

	
	}
	public void enableCompression() {
		compress = true;
	}

}
