/*
 * Times one connection: the gap from the last write to the first read is the first-packet time,
 * and the gap to each read is sent to TimingRegistry under the host name. Each onWrite stores its
 * stamp and re-arms first-packet capture, so each request/response round is timed on its own.
 */
package com.jd.sentry.performance.network.timing;

import com.jd.sentry.util.Log;

public class PackageTimer {
	
	public final static String TAG = PackageTimer.class.getSimpleName();
	
	private long lastWriteStamp;
	private boolean firstRecorded;
	private String hostName = "";
	/**
	 * -1 means no first packet has been measured; recordTiming passes it on as is if called before
	 * any valid read.
	 */
	private int firstPackageTime = -1;
	
	 /** 
     * 请求发送数据 
     * @param writeTimestamp 
     */
	public void onWrite(long writeTimestamp) {
		
		this.lastWriteStamp = writeTimestamp;
		firstRecorded = false;
	}
	
	
	/**
     * 只在第一次读取时记录首包时间，每次读取都调用recordTiming方法记录时间。
     * @param readTimestamp
     */
	public void onRead(long readTimestamp) {
		
		// Example: a write at 1000 and reads at 1040 and 1100 give a first time of 40, with 40 and
		// then 100 recorded as the remaining values. Reads not later than the write are only
		// logged.
		if(readTimestamp > lastWriteStamp) {
			if (!firstRecorded) {
				firstRecorded = true;
				firstPackageTime = (int) (readTimestamp - lastWriteStamp);
			}
			recordTiming(readTimestamp);
		} else {
			if (Log.LOGSWITCH) {
				Log.e("get first package firstReadTime:" + readTimestamp + ", lastWriteStamp:" + lastWriteStamp
						+ ", hostName:" + hostName);
			}
		}
	}
	
	public void setHostName(String hostName) {
		
		if (null != hostName) {
			this.hostName = hostName;
		}
	}
	
	public void setFirstRecorded(boolean firstRecorded) {
		
		this.firstRecorded = firstRecorded;
	}
	
	public void recordTiming(long timestamp) {
		TimingRegistry.recordTiming(hostName, firstPackageTime, (int) (timestamp - lastWriteStamp));
	}
}
