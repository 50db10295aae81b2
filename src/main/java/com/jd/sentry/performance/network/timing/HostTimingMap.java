/*
 * Thread-safe map from host name to that host's latest first-packet and remaining-packet times.
 * putTiming replaces the host's entry, and lookups return null or 0 for unknown or null hosts.
 */
package com.jd.sentry.performance.network.timing;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostTimingMap {

	// hostName ==> Timing
	public final ConcurrentHashMap<String, HostTiming> timings = new ConcurrentHashMap<String, HostTiming>();

	/**
	 * 记录host的首包时间和剩余包时间
	 */
	public void putTiming(String hostName, int firstTime, int remainTime) {

		// Null or empty host names are ignored, so putTiming never stores an entry under an empty
		// key.
		if(TextUtils.isEmpty(hostName)) {
			return;
		}

		HostTiming timing = new HostTiming();
		timing.setFirstTime(firstTime);
		timing.setRemainTime(remainTime);

		timings.put(hostName, timing);
	}
	
	public boolean containsHost(String hostName) {
		
		return (null != hostName) && 
				(null != timings.get(hostName));
	}
	
	public HostTiming getTiming(String hostName) {
		
		return (null != hostName) && (null != timings.get(hostName)) ? timings.get(hostName) : null;
	}
	
	public int getFirstTime(String hostName) {
		
		return (null != hostName) && (null != timings.get(hostName)) ? timings.get(hostName).getFirstTime() : 0;
	}
	
	public int getRemainTime(String hostName) {
		
		return (null != hostName) && (null != timings.get(hostName)) ? timings.get(hostName).getRemainTime() : 0;
	}
	
	/**
	 * Returns the timing of the first host whose name appears anywhere in the URL. With
	 * overlapping hosts such as "a.com" and "cdn.a.com", the winner depends on ConcurrentHashMap
	 * iteration order.
	 */
	public HostTiming findMatchingTiming(String url) {
		
		if(!TextUtils.isEmpty(url)) {
			for(Map.Entry<String, HostTiming> entry: timings.entrySet()) {
				if(url.contains(entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

}
