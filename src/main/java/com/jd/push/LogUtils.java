/*
 * Thin static wrappers over OKLog, one per level from verbose to error, plus variants that also
 * pass a Throwable. Each method forwards the tag and message unchanged.
 */
package com.jd.push;

import com.weltetia.sdk.oklog.OKLog;

public class LogUtils {
	public static void verbose(String tag, String msg) {
		OKLog.v(tag, msg);
	}

	public static void info(String tag, String msg) {
		OKLog.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		OKLog.d(tag, msg);
	}

	public static void warn(String tag,String msg){
		OKLog.w(tag, msg);
	}

	public static void warnWithThrowable(String tag, String msg, Throwable tr) {
		OKLog.w(tag, msg, tr);
	}

	public static void error(String tag, String msg) {
		OKLog.e(tag, msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		OKLog.e(tag, msg, tr);
	}
}
