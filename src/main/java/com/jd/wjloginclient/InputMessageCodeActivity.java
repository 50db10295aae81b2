/*
 * Screen for entering an SMS verification code. initData reads the phoneNum, countryCode,
 * pwdExpireTime and unbind extras, fills the tip and starts a resend countdown on the get button.
 * The next button sends the non-empty code through loginHelper.checkMessageCode; on success it
 * opens SetPasswordActivity with the phone number and finishes. The get button either unbinds the
 * phone or asks for a new code, depending on the unbind flag. A new code restarts the countdown
 * from the server's value. Back goes through a confirmation dialog, and onDestroy cancels the
 * countdown.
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
import android.widget.TextView;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.ButtonCountDownTimer;
import com.jd.push.LoginSdkManager;
import com.jd.push.AppToastUtils;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.SuccessResult;

/**
 * 输入短信校验码页面
 */
public class InputMessageCodeActivity extends BaseActivity {
	private Button getCodeButton;// 重新获取
	private Button nextButton;
	private EditCancelView inputEdit;
	private TextView tipText;
	private ImageView titleBack;

	private WJLoginHelper loginHelper;

	private String phoneNumber;// 传递的phoneNum参数
	private String countryCode;
	private int expireTime;// 有效期时间，毫秒，从上个页面取得
	private ButtonCountDownTimer countDownTimer;//计时器
	private boolean isUnbind;//是否为解绑流程
	/**
	 * 系统调用此接口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.InputMessageCodeActivity");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WrapContentViewLayout.wrapContentView(this,R.layout.inputmessagecode);

		// The helper is fetched before the clicks that use it can happen. initViews has to precede
		// initData, which writes to tipText and getCodeButton.
		loginHelper = LoginSdkManager.getLoginHelper();
		initViews();
		initData();
		bindListeners();
	}

	/**
	 * Reads the phoneNum, countryCode, pwdExpireTime and unbind extras, fills the tip text and starts the
	 * resend countdown.
	 */
	private void initData() {
		// 获取从其他页面中取得的参数
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNum");
		// Falls back to 86 only when the extra is absent. An extra that is present but null yields
		// null.
		countryCode = intent.hasExtra("countryCode") ? intent.getStringExtra("countryCode") : "86";
		expireTime = intent.getIntExtra("pwdExpireTime", 60000);// 取不到就默认一分钟
		isUnbind =  intent.getBooleanExtra("unbind", false);
		tipText.setText(getResources().getString(R.string.pleasedInput)+phoneNumber+getResources().getString(R.string.inputMessageCode));
		// Values below 1000 ms, including 0 and negatives, become 60000. For example, 500 becomes
		// 60000, while 1500 is kept.
		if (expireTime < 1000) {// 时间无效时默认一分钟
			expireTime = 1 * 60 * 1000;
		}

		// The countdown gets the get button, the total time in milliseconds and a 1000 ms tick.
		countDownTimer = new ButtonCountDownTimer(getCodeButton, expireTime, 1000);
		countDownTimer.start();
		
	}

	private void initViews() {
		getCodeButton = (Button) findViewById(R.id.get);
		inputEdit = (EditCancelView) findViewById(R.id.input_editText1);
		nextButton = (Button) findViewById(R.id.inputNext);
		tipText = (TextView) findViewById(R.id.tip);
		titleBack = (ImageView) findViewById(R.id.title_back);
	}

	private void bindListeners() {
		titleBack.setOnClickListener(clickListener);
		getCodeButton.setOnClickListener(clickListener);// 重新获取
		nextButton.setOnClickListener(clickListener);// 下一步
		inputEdit.setEditCancelCallBack(new EditCancelView.EditCancelCallback() {

			@Override
			public void onTextChange(String s) {

			}

			@Override
			public void onTextAfterChange(String s) {
				// Both branches leave the button enabled and change only its text color and
				// background. An empty code is caught instead by checkMessageCode.
				if (inputEdit.getContent().length() > 0) {
					nextButton.setTextColor(getResources().getColor(R.color.white));
					nextButton.setBackgroundResource(R.drawable.regist_button_bg);
					nextButton.setEnabled(true);
				} else {// 条件不足
					nextButton.setTextColor(getResources().getColor(R.color.c_CCCCCC));
					nextButton.setBackgroundResource(R.drawable.validate_code_press_bg);
					nextButton.setEnabled(true);
				}
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	/**
	 * 前往下一步
	 */
	private void checkMessageCode(){
		String code = inputEdit.getContent();
		// An empty code only shows a toast and sends no request.
		if(code.length() == 0){
			AppToastUtils.showToastMessage("请输入短信验证码");
		}else{
			// The result comes back in checkCodeCallback.
			loginHelper.checkMessageCode(phoneNumber, code, checkCodeCallback);
		}
	}

	/**
	 * 校验短信鉴权码回调
	 */
	private OnCommonCallback checkCodeCallback = new OnCommonCallback() {

		@Override
		public void onError(ErrorResult errorResult) {
			// An error shows the ErrorResult's string form, while a failure shows the server
			// message.
			AppToastUtils.showToastMessage(errorResult.toString());
		}

		@Override
		public void onFail(FailResult failResult) {
			AppToastUtils.showToastMessage(failResult.getMessage());
		}

		@Override
		public void onSuccess() {
			Intent intent = new Intent(InputMessageCodeActivity.this,SetPasswordActivity.class);
			Bundle bundle = new Bundle();
			// Stored under phoneNumber, a different key from the phoneNum extra this page reads.
			bundle.putSerializable("phoneNumber", phoneNumber);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes this page, so going back from the password page does not return
			// here.
			finish();
		}
	};

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.get:
				// In the unbind flow, the get button sends an unbind request instead of asking for
				// a new code.
				if(isUnbind){
					unbindPhone();
				}else{
					requestMessageCode();
				}
				break;
			case R.id.inputNext:
				checkMessageCode();
				break;
			case R.id.title_back:
				showExitDialog(InputMessageCodeActivity.this, "\u786e\u5b9a", "\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u5c06\u4e2d\u65ad\u6ce8\u518c\uff0c\u786e\u5b9a\u8fd4\u56de\uff1f", "back");
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 再次获取验证码
	 */
	private void requestMessageCode() {
		loginHelper.getMessageCode(phoneNumber, countryCode, getCodeCallback);
	}

	/**
	 * 解绑已绑定的手机号
	 */
	private void unbindPhone(){
		loginHelper.unBindPhoneNum(phoneNumber, countryCode, unbindCallback);
	}

	private OnDataCallback<SuccessResult> unbindCallback = new OnDataCallback<SuccessResult>() {

		@Override
		public void onError(ErrorResult errorResult) {
			AppToastUtils.showToastMessage(errorResult.toString());
		}

		@Override
		public void onFail(FailResult failResult) {
			String message = failResult.getMessage();
			// All three branches show the same server message, so reply codes 23, 31 and any
			// others give the same toast.
			if(failResult.getReplyCode() == 23){
				AppToastUtils.showToastMessage(message);
			}else if(failResult.getReplyCode() == 31){
				AppToastUtils.showToastMessage(message);
			}else{
				AppToastUtils.showToastMessage(message);
			}
		}

		@Override
		public void onSuccess(SuccessResult successResult) {
			handleResult(successResult);
		}

		// Unbind success shows only the integer from the result as a toast and starts no
		// countdown.
		public void handleResult(SuccessResult data){
			int expire = data.getIntVal();
			AppToastUtils.showToastMessage(String.valueOf(expire));
		}

	};


	/**
	 * 获取验证码回调
	 */
	private OnDataCallback<SuccessResult> getCodeCallback = new OnDataCallback<SuccessResult>() {

		@Override
		public void onError(ErrorResult errorResult) {
			AppToastUtils.showToastMessage(errorResult.toString());
		}

		@Override
		public void onFail(FailResult failResult) {
			String message = failResult.getMessage();

			// Writes the message and reply code to standard output before the toast.
			System.out.println("message----"+message+"code---"+failResult.getReplyCode());
			if(failResult.getReplyCode() == 23){
				AppToastUtils.showToastMessage(message);
			}else if(failResult.getReplyCode() == 31){
				AppToastUtils.showToastMessage(message);
			}else{
				AppToastUtils.showToastMessage(message);
			}
		}

		@Override
		public void onSuccess(SuccessResult successResult) {
			handleResult(successResult);
		}

		public void handleResult(SuccessResult data){
			int expire = data.getIntVal();
			// The server gives the value in seconds. Multiplying by 1000L gives milliseconds in
			// long arithmetic, so 60 becomes 60000 ms.
			countDownTimer = new ButtonCountDownTimer(getCodeButton, expire * 1000L, 1000);
			countDownTimer.start();
		}

	};
	/**
	 * Only the action back finishes the activity passed as context, which must be an Activity
	 * because of the cast. Any other action just dismisses. Both callers pass back, and action
	 * must not be null.
	 */
	private void showExitDialog(final Context context, String rightBtn,
			String message, final String action) {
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
				if(action.equals("back")){
					((Activity) context).finish();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown most recently stored in the field. The null check covers a destroy
		// before initData assigned it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and shows the confirmation dialog instead. Every other key goes to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showExitDialog(InputMessageCodeActivity.this, "\u786e\u5b9a", "\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u5c06\u4e2d\u65ad\u6ce8\u518c\uff0c\u786e\u5b9a\u8fd4\u56de\uff1f", "back");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
