/*
 * Takes a deep-link intent, pulls a token and an action from its URI, and broadcasts the token
 * inside the app for third-party login. onResume calls handleIntent and then finishes at once, so
 * nothing is shown. handleUri tries parseParams on the params value, then on the raw text after
 * "params=", and last on plain token and action query values.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.pingou.PGApp;
import com.jd.push.DebugLogger;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 用于接收外链return_url中的应用scheme， 解析token，并发送广播到对应的项目，进行登录逻辑处理。
 */
public class InterfaceActivity extends Activity {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.InterfaceActivity");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume () {
		super.onResume();
		handleIntent(this, getIntent());
		this.finish();
	}

	/**
	 * 负责接收intent，拿到用Scheme的形式传过来的URL数据
	 */
	public void handleIntent (Context context, Intent intent) {

		DebugLogger.log("京东登录回调回到拼购");
		Uri uri = intent.getData();

		if (uri != null) {
			String action = intent.getAction();
			boolean hasAction = !TextUtils.isEmpty(action);
			String host = uri.getHost();
			// Only a "virtual" host with a non-empty intent action is parsed; any other URI is
			// ignored.
			if (hasAction && "virtual".equals(host)) {
				handleUri(uri);
			}
		}
	}

	/**
	 * 解析uri有两种情况
	 */
	private void handleUri (Uri uri) {
		String params = uri.getQueryParameter("params");
		JSONObject jsonObject = null;

		//有params:则解析params json字符串
		//无params:则解析动态的url
		try {
			jsonObject = parseParams(params);
			if (jsonObject == null || jsonObject.length() < 1) {
				String uriStr = uri.toString();
				// Adding 7, the length of "params=", starts the substring just after that key,
				// e.g. "...?params=token=a,action=b" yields "token=a,action=b".
				int index = uriStr.indexOf("params=") + 7;
				String tempParams = uriStr.substring(index, uriStr.length());

				// "%22" is a percent-encoded quote, so JSON that is still encoded is decoded as
				// UTF-8 before parsing.
				if (tempParams.startsWith("{%22")) {
					tempParams = URLDecoder.decode(tempParams, "utf-8");
				}

				jsonObject = parseParams(tempParams);
			}
		} catch (Exception e) {
			// A missing params value makes parseParams throw, so control lands here and the plain
			// token and action query values are used instead.
			jsonObject = null;
		}

		String token = null;
		String action = null;
		if (jsonObject != null) {
			token = jsonObject.optString("token");
			action = jsonObject.optString("action");
		} else {
			//静态url
			token = uri.getQueryParameter("token");
			action = uri.getQueryParameter("action");
		}
		DebugLogger.log("解析出token  并发送广播");

		// optString gives an empty string for absent keys, so both values must be present; the
		// action is matched ignoring case, and setPackage keeps the broadcast inside this app.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(action) && action.equalsIgnoreCase("thirdPartyLogin")) {
			Context appContext = PGApp.getInstance().getApplicationContext();
			Intent intent = new Intent("com.jd.pglogin.jdloginreceiver");
			intent.setPackage(appContext.getPackageName());
			intent.putExtra("thirdToken", token);
			appContext.sendBroadcast(intent);
		}
	}

	/**
	 * 解析json字符串，或以","分隔的key=value形式的字符串
	 *
	 * @return json
	 */
	private static JSONObject parseParams (String params) {
		JSONObject json = new JSONObject();
		boolean useJsonParser = params.startsWith("{");
		try {
			if (useJsonParser) {
				json = new JSONObject(params);
			} else if (!TextUtils.isEmpty(params)) {
				String[] entityArr = params.trim().split(",");
				for (String item : entityArr) {
					String[] entityItem = item.trim().split("=");
					// Pairs without '=' are skipped; "a=b=c" keeps only "b", and a repeated key
					// keeps its last value.
					if (entityItem.length >= 2) {
						try {
							json.put(entityItem[0], entityItem[1]);
						} catch (JSONException e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Malformed JSON leaves the initial empty object in place, so an unparseable string gives
		// an empty object rather than null.
		return json;
	}
}
