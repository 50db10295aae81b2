/*
 * Static registry shared by the network hooks, holding per-host packet times, per-URL
 * TimingRecords, per-key read timings and per-key counts. Producers put values in. Consumers call
 * the synchronized consume methods, which return a stored value once, then 0 on later calls and
 * for null or missing keys, so each measurement goes to at most one request. The maps are
 * ConcurrentHashMaps, and the class lock makes each check-then-mark step atomic.
 */
package com.jd.sentry.performance.network.timing;

import android.text.TextUtils;

import com.jd.sentry.performance.network.instrumentation.UrlUtils;
import com.jd.sentry.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimingRegistry {

	public static final String TAG = TimingRegistry.class.getSimpleName();

	// hostName ==> Timing
	private final static HostTimingMap timingsByHost = new HostTimingMap();

	// key ==> TimingRecord
	private final static ConcurrentHashMap<String, TimingRecord> timingRecords = new ConcurrentHashMap<String, TimingRecord>();
	
	// timingsKey ==> TimingEntry
	public final static ConcurrentHashMap<String, TimingEntry> readTimings = new ConcurrentHashMap<String, TimingEntry>();
	
	// timingsKey ==> ConsumableTiming
	private final static ConcurrentHashMap<String, ConsumableTiming> consumableCounts = new ConcurrentHashMap<String, ConsumableTiming>();

	public static class TimingEntry {

		public int value;
		public boolean consumed = false;

		public TimingEntry(int val) {

			value = val;
		}
	}

	public static void putReadTiming(String timingsKey, int val) {

		if (!TextUtils.isEmpty(timingsKey) && (val >= 0)) {

			// A new put replaces the entry and resets consumed, so fresh data for the same key can
			// be taken again.
			readTimings.put(timingsKey, new TimingEntry(val));
		}
	}

	/**
	 * E.g. after putReadTiming("k", 30), the first call returns 30 and later calls return 0; a
	 * real 0 and a missing value look the same to callers.
	 */
	public static synchronized int consumeReadTiming(String timingsKey) {

		int result = 0;

		if ((null != timingsKey) && (null != readTimings.get(timingsKey)) && (!readTimings.get(timingsKey).consumed)) {
			readTimings.get(timingsKey).consumed = true;
			result = readTimings.get(timingsKey).value;
		}

		return result;
	}

	static class ConsumableTiming {
		
		int value;
		boolean consumed = false;

		public ConsumableTiming(int val) {
			
			value = val;
		}
	}

	public static void putCount(String timingsKey, int val) {
		
		// Unlike putReadTiming, the first count for a key wins; later puts are ignored even after
		// consumption, so each key gives a count at most once.
		if (!TextUtils.isEmpty(timingsKey) && (val >= 0) && (consumableCounts.get(timingsKey) == null)) {
			consumableCounts.put(timingsKey, new ConsumableTiming(val));
		}
	}

	public static synchronized int consumeCount(String timingsKey) {
		
		int result = 0;

		if ((null != timingsKey) && (null != consumableCounts.get(timingsKey)) && (!consumableCounts.get(timingsKey).consumed)) {
			consumableCounts.get(timingsKey).consumed = true;
			result = consumableCounts.get(timingsKey).value;
		}

		return result;
	}

	public static HostTimingMap getTimingsMap() {
		
		return timingsByHost;
	}

	public static void addRecord(TimingRecord timingRecord) {
		
		// A record whose key equals an existing one replaces it, even if the older record is still
		// unconsumed.
		timingRecords.put(timingRecord.getKey(), timingRecord);
	}

	public static synchronized int consumeRecordTime(String key) {

		int result = 0;

		if (!TextUtils.isEmpty(key) && (null != timingRecords.get(key)) && !timingRecords.get(key).isConsumed()) {
			timingRecords.get(key).setConsumed(true);
			result = (timingRecords.get(key) == null) ? 0 : timingRecords.get(key).getValue();
		}

		return result;
	}

	/**
	 * Marks and returns the first unconsumed record whose key occurs in the URL; with several
	 * matches, map iteration order picks the winner.
	 */
	public static synchronized int consumeRecordByContains(String url) {

		int result = 0;

		if (!TextUtils.isEmpty(url)) {

			for (Map.Entry<String, TimingRecord> entry : timingRecords.entrySet()) {
				if (!entry.getValue().isConsumed() && url.contains(entry.getKey())) {
					entry.getValue().setConsumed(true);
					return entry.getValue().getValue();
				}
			}
		}

		return result;
	}

	public static void recordNetworkTiming(String host, String url, int firstPkgTime, int remainPkgTime) {
		
		TimingRecord timingRecord = new TimingRecord();
		timingRecord.setKey(url);
		timingRecord.setHost(host);
		timingRecord.setRemainTime(remainPkgTime);
		timingRecord.setFirstTime(firstPkgTime);	
		timingRecord.setValue(0);


		// Uri.getPort() returns -1 when the URL has no explicit port, and that case is treated
		// like a default port.
		int port = android.net.Uri.parse(String.valueOf(url)).getPort();
		if (port < 0 || UrlUtils.isDefaultPort(port)) {
			timingRecord.setDefaultPort(true);
		}

		addRecord(timingRecord);
	}

	/**
	 * 记录每个host的首包时间和剩余包时间
	 * 
	 * @param hostName
	 * @param firstPackageTime
	 * @param remainPackageTime
	 */
	public static void recordTiming(String hostName, int firstPackageTime, int remainPackageTime) {

		if (!TextUtils.isEmpty(hostName)) {

			if (Log.LOGSWITCH) {

				// The logged remaining value is the time after the first packet, i.e.
				// remainPackageTime minus firstPackageTime, while the stored value is the full
				// time from the write.
				Log.d("hostName:" + hostName +
						", firstPackageTime:" + firstPackageTime +
						", remainPackageTime:" + (remainPackageTime - firstPackageTime));
			}

			// A known host's HostTiming is updated in place, so anyone already holding that object
			// sees the new times.
			if (timingsByHost.containsHost(hostName)) {
				timingsByHost.getTiming(hostName).setFirstTime(firstPackageTime);
				timingsByHost.getTiming(hostName).setRemainTime(remainPackageTime);
			} else {
				timingsByHost.putTiming(hostName, firstPackageTime, remainPackageTime);
			}
		}
	}
}
