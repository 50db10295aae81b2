/*
 * Shows an already bound account: the pin and avatar come from the pin and url intent extras, and
 * a failed avatar load falls back to a bundled drawable. The login button opens LoginActivity and
 * finishes this page. The title back arrow and the hardware back key both open the same two-button
 * dialog, and only its right button finishes the activity. onCreate has to run initViews first,
 * because loadUserData and bindListeners both use the view fields it fills.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;
import com.weltetia.common.utils.JDImageUtils;

/**
 * 已绑定账号页面：展示用户头像与pin，可前往登录
 */
public class HasBindActivity extends BaseActivity{
    private ImageView titleBack;
    private ImageView userIcon;
    private TextView userPin;
    private Button gotoLoginButton;
    
    private String pin;
    
	public void onCreate(Bundle savedInstanceState) {
		// Records the trace start before super.onCreate, so the measurement covers the whole
		// creation.
		StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.HasBindActivity");
		super.onCreate(savedInstanceState);

        // Has to come before the layout is attached, because window features cannot be requested
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this,R.layout.hasbind);
		initViews();
		loadUserData();
		bindListeners();
	}

	/**
	 * 获取界面控件
	 */
	private void initViews(){
		titleBack = (ImageView) findViewById(R.id.title_back);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userPin = (TextView) findViewById(R.id.user_pin);
		gotoLoginButton = (Button) findViewById(R.id.goto_login);
	}

	/**
	 * 加载用户数据
	 */
	private void loadUserData(){
		Intent intent = getIntent();
		pin = intent.getStringExtra("pin");
		userPin.setText(pin);
		String imageUrl = intent.getStringExtra("url");
		// The avatar loads asynchronously. Only failure and completion change the icon, so a
		// cancelled load leaves whatever the layout shows.
		JDImageUtils.loadImage(imageUrl, new JDImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, JDFailReason failReason) {
				userIcon.setImageResource(R.drawable.regist_password);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				userIcon.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
	/**
	 * 绑定监听器
	 */
	private void bindListeners(){
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same dialog as the back key, so both ways out ask for confirmation first.
				showExitDialog(HasBindActivity.this, "\u786e\u5b9a", "\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u5c06\u4e2d\u65ad\u6ce8\u518c\uff0c\u786e\u5b9a\u8fd4\u56de\uff1f");
			}
		});
		
		gotoLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoLogin();
			}
		});
	}

	/**
	 * 跳转到登录页
	 */
	private void gotoLogin() {
		Intent intent = new Intent(HasBindActivity.this, LoginActivity.class);
		// With CLEAR_TOP, an existing LoginActivity in the task has the activities above it
		// finished and is brought forward. This page then finishes itself too.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

    /**
     * The left button only dismisses. The right button finishes the activity passed as context,
     * which must be an Activity because of the cast. The rightBtn argument is not read.
     */
    private void showExitDialog(final Context context, String rightBtn,
			String message) {
		final JDDialog dialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(
				context, message, "\u53d6\u6d88", "\u786e\u5b9a");
		dialog.setOnLeftButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((Activity) context).finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run. Every other
		// key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showExitDialog(HasBindActivity.this, "\u786e\u5b9a", "\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u5c06\u4e2d\u65ad\u6ce8\u518c\uff0c\u786e\u5b9a\u8fd4\u56de\uff1f");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
