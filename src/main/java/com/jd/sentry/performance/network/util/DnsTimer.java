/*
 * Times a blocking DNS resolution of a host name, records the milliseconds in TimingRegistry and
 * returns them. Empty input, IPv4 or IPv6 literals, and lookup failures all return 0 and record
 * nothing.
 */
package com.jd.sentry.performance.network.util;

import android.text.TextUtils;

import com.jd.sentry.performance.network.timing.TimingRegistry;

import java.net.InetAddress;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * DNS解析的数据
 */
public class DnsTimer {

    /**
     * 获取请求的DNS时间
     * 
     * @param host
     *            前提是传入的字符串是域名，如果是IP类型，默认返回零（耗时为零）
     */
    public static int lookupHostTime(String host) {
	int during = 0;
	try {
	    if (!TextUtils.isEmpty(host)) {
		// 判断输入参数是IP还是域名
		if (!InetAddressUtils.isIPv4Address(host)
			&& !InetAddressUtils.isIPv6Address(host)) {
		    long time = System.currentTimeMillis();
		    // The resolved addresses are discarded; only the elapsed time is used.
		    InetAddress.getAllByName(host);
		    int lookupTime = (int) (System.currentTimeMillis() - time);
		    // Reached only when resolution succeeded, so failed lookups leave the registry
		    // unchanged.
		    TimingRegistry.putCount(host, lookupTime);

		    during = lookupTime;
		}
	    }
	} catch (Exception e) {

	}

	return during;
    }

}
