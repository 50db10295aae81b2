/*
 * Shows the data layout with no title bar, then looks up the softText view and the shared login
 * helper; onCreate uses neither any further.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;

import jd.wjlogin_sdk.common.WJLoginHelper;

public class DataActivity extends Activity{
    private TextView softTextView;
    private WJLoginHelper loginHelper;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before content is added, so this runs before the
		// layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WrapContentViewLayout.wrapContentView(this,R.layout.data);
		
		softTextView = (TextView) findViewById(R.id.softText);
		loginHelper = LoginSdkManager.getLoginHelper();
	}
}
