/*
 * Sends network and webview timing data to the configured network strategy, and failures to the
 * error reporter, skipping any URL that contains "shooter". Webview records live in the shared
 * WEBVIEW_DATA_MAP, keyed by URL. Each webview report removes its own entry and then calls
 * prompt(), which sends all remaining valid entries as one list and empties the map.
 * updateErrorMessage fills in status, error code and network type before taking that same path.
 */
package com.jd.sentry.performance.network;

import android.text.TextUtils;

import com.jd.amon.sdk.JdBaseReporter.ErrorReporter;
import com.jd.push.NetworkUtil;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.instrumentation.NetworkTransactionData;
import com.jd.sentry.performance.network.instrumentation.WebViewTransactionData;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.jd.sentry.strategy.BlockDetectStrategy;
import com.jd.sentry.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionDataReporter {
	
	/**
	 * 过滤包含shooter的上报地址
	 */
	public static boolean filterReportUrl(String url){
		// A null or empty URL returns false, so it passes the filter and is reported.
		return !TextUtils.isEmpty(url) && url.contains("shooter");
	}
	
	/**
	 * 上报所有有效的webview数据
	 */
	private static void prompt(){

		// Only entries whose isValidData() holds go into the batch list.
		if(ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.size() > 0){
			List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

			for (Map.Entry<String, WebViewTransactionData> entry : ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.entrySet()){	    
				WebViewTransactionData data = entry.getValue();
				if(data.isValidData()){
					lists.add(data.data2HashMap());     
				}
			}

			// The map is cleared after the loop, so invalid entries are dropped here and never
			// reported later.
			ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.clear();

			Sentry.getSentryConfig().getNetworkStrategy().report(lists);
		}
	}

	/**
	 * 上报data数据
	 */
	public static void report(NetworkTransactionData data){

		if(data != null && ! filterReportUrl(data.getUrl())){
			Sentry.getSentryConfig().getNetworkStrategy().report(data.toHashMap());

		}
	}
	
	/**
	 * 错误信息上报
	 */
	public static void reportException(NetworkTransactionData data){
		
		if(data != null && ! filterReportUrl(data.getUrl())){
			Map<String,String> map = data.toHashMap();
			ErrorReporter.getInstance().report(map, BlockDetectStrategy.SDK_VERSION);
		}
	}
	
	/**
	 * 数据上报
	 */
	public static void webviewDataReport(String url){
		
		if(!TextUtils.isEmpty(url)){
			WebViewTransactionData data = ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.get(url);

			if(Log.LOGSWITCH){
				Log.d("data is null:" +(data == null) +" data.getUrl():"+ ((data == null) ? "null":data.getUrl()));
			}	

			if(data != null && !TextUtils.isEmpty(data.getUrl())){			
				Sentry.getSentryConfig().getNetworkStrategy().report(data.data2HashMap());
			}

			// The entry is removed even when it was missing or had an empty URL, so prompt() does
			// not send it again.
			ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.remove(url);	

			prompt();
		}
		
	}
	
	/**
	 * 更新错误信息
	 */
	public static void updateErrorMessage(String url, int error){

		if(!TextUtils.isEmpty(url)){	
			WebViewTransactionData data = ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.get(url);

			if(data != null){
				// The same error value is stored as both status code and error code.
				data.setStatusCode(error);
				data.setErrorCode(error);
				data.setNetworkType(NetworkUtil.getNetworkType(Sentry.getSentryConfig().getApplication()));
				webviewDataReport(data);
			}
		}
	}
	
	/**
	 * 上报webview数据并从缓存中移除
	 */
	public static void webviewDataReport(WebViewTransactionData data){

		if(data != null){
			Sentry.getSentryConfig().getNetworkStrategy().report(data.data2HashMap());
			// The entry is removed by the record's own URL, which may differ from the key it was
			// stored under.
			ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.remove(data.getUrl());
		}
		prompt();

	}


	
}
