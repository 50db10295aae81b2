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
     * @param urlStr
     *            前提是传入的字符串是域名，如果是IP类型，默认返回零（耗时为零）
     */
    public static int lookupHostTime(String urlStr) {
	// Returns 0 for empty input, for IP literals and for failed lookups. A failed lookup is also
	// not recorded, because putCount runs only after resolution returns.
	int during = 0;
	try {
	    if (!TextUtils.isEmpty(urlStr)) {
		// 判断输入参数是IP还是域名
		if (!InetAddressUtils.isIPv4Address(urlStr)
			&& !InetAddressUtils.isIPv6Address(urlStr)) {
		    long time = System.currentTimeMillis();
		    InetAddress.getAllByName(urlStr);
		    int lookupTime = (int) (System.currentTimeMillis() - time);
		    TimingRegistry.putCount(urlStr, lookupTime);

		    during = lookupTime;
		}
	    }
	} catch (Exception e) {

	}

	return during;
    }

}
