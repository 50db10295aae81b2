/*
 * Runs ReportDaemon rounds on its own thread until stop is called.
 */
package com.weltetia.jdma.report;

import android.content.Context;

import com.weltetia.jdma.common.utils.LogUtil;

/**
 * 上报线程
 */
public class StatisticReportDaemon extends ReportDaemon {

	public StatisticReportDaemon(Context context, int reportType, DaemonListener listener) {
		super(context, reportType, listener);
	}
	
	@Override
	public void run() {
		LogUtil.d("StatisticReportDemon", "run,[stopThreadFlag" + stopped + "]");
		
		// stopped is checked only between rounds, and throwables from a round are swallowed so the
		// loop keeps going.
		while (!stopped) {
			try {
				reportLoop();
			} catch (Throwable e) {
			}
		}
		
	}

}
