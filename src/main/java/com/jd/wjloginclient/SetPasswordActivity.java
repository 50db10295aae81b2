/*
 * Final step of registration. It reads the phone number from the launching intent, lets the user
 * enter a password and sends both to the login SDK's setLoginPassword. The complete button's style
 * follows the password length, and a click with fewer than six characters only shows a toast. On
 * success it reports an event, shows a toast and returns to LoginActivity. Failures with reply
 * codes in a fixed set show the server message, and others show nothing. Both the title back
 * button and the hardware back key open a confirm dialog before leaving.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.SecurityReporter;
import com.jd.push.AppToastUtils;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

public class SetPasswordActivity extends BaseActivity {

	private Button completeButton;
	private EditCancelView passwordEdit;
	private ImageView backButton;
	/**
	 * Read from the launching intent's phoneNumber extra; initData calls toString on it, so the
	 * extra must be present.
	 */
	private String phoneNumber;
	private WJLoginHelper loginHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.SetPasswordActivity");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set here, before initViews looks up the title, password and
		// complete views.
		WrapContentViewLayout.wrapContentView(this, R.layout.setpasswordword);

		// Order matters: initViews assigns the button fields, so bindListeners would
		// dereference null if it ran first.
		initData();
		initViews();

		bindListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.title_back);
		passwordEdit = (EditCancelView) findViewById(R.id.set_editText1);
		completeButton = (Button) findViewById(R.id.complete);

		passwordEdit.setEditCancelCallBack(new EditCancelView.EditCancelCallback() {
			@Override
			public void onTextAfterChange(String textAfterChange) {
				if (passwordEdit.getContent().length() > 5) {// 密码达到六位时切换为高亮样式
					completeButton.setTextColor(getResources().getColor(R.color.white));
					completeButton.setBackgroundResource(R.drawable.regist_button_bg);
					completeButton.setEnabled(true);
				} else {
					completeButton.setTextColor(getResources().getColor(R.color.c_CCCCCC));
					completeButton.setBackgroundResource(R.drawable.validate_code_press_bg);
					completeButton.setEnabled(true);
				}
			}

			@Override
			public void onTextChange(String textChange) {
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	private void initData() {
		loginHelper = LoginSdkManager.getLoginHelper();
		phoneNumber = getIntent().getSerializableExtra("phoneNumber").toString();
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showExitDialog(SetPasswordActivity.this, "确定", "点击“返回”将中断注册，确定返回？");
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is checked on the untrimmed content, so spaces count toward the six
				// characters.
				String setPassword = passwordEdit.getContent();
				if (setPassword.length() < 6) {
					AppToastUtils.showToastMessage("密码不能小于六位数");
				} else {
					loginHelper.setLoginPassword(phoneNumber, setPassword, registCallback);
				}
			}
		});
	}

	private OnCommonCallback registCallback = new OnCommonCallback() {

		@Override
		public void onSuccess() {
			SecurityReporter.reportEvent("2001");
			AppToastUtils.showToastMessage("注册成功");
			navigateToLogin();
		}

		@Override
		public void onFail(FailResult result) {
			String message = result.getMessage();
			// Only these reply codes show the server message; any other code fails with no
			// feedback.
			switch (result.getReplyCode()) {
				case 1:
				case 22:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					AppToastUtils.showToastMessage(message);
					break;
				default:
					break;
			}
		}

		@Override
		public void onError(ErrorResult error) {
			AppToastUtils.showToastMessage(error.toString());
		}
	};

	private void navigateToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP returns to an existing LoginActivity in the task and removes the activities
		// above it, and finish closes this one as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and replaced by the confirm dialog; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(this, "确定", "点击“返回”将中断注册，确定返回？");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog(final Context context, String confirmText, String message) {
		// The confirm button finishes the activity, and cancel only dismisses.
		final JDDialog jdDialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(context, message, "取消",
			confirmText);
		jdDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				jdDialog.dismiss();
			}
		});
		jdDialog.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) context).finish();
				jdDialog.dismiss();
			}
		});
		jdDialog.show();
	}

}
