/*
 * Password login screen. onClick sends the login button to attemptLogin, which validates the two
 * fields, stores the trimmed account and the MD5 of the trimmed password in fields, shows the
 * loading state and calls requestCaptchaAndLogin. That method asks the login SDK for a captcha
 * session. On success it logs in at once; on failure it shows the captcha, and captchaListener
 * then logs in with the session id and the captcha token. Both login paths report to
 * loginCallback, which clears loading, finishes the activity on success and turns each failure
 * kind into a toast, a web page or the find-password flow. account and passwordMd5 are read later
 * by these callbacks, so they must be set before the captcha request starts.
 */
package com.jd.wjloginclient;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.BaseFragment;
import com.jd.pingou.PGApp;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.SecurityReporter;
import com.jd.push.LogUtils;
import com.jd.push.WebExtendedListener;
import com.jd.push.CaptchaVerifier;
import com.jd.push.CaptchaResult;
import com.jd.push.LoginSdkManager;
import com.jd.push.lib.MixPushManager;
import com.weltetia.sdk.uuid.UUID;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.LoginFailProcessor;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;
import jd.wjlogin_sdk.util.MD5;

public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener {

	// 用户名密码输入框
	private EditCancelView phoneEdit;
	private EditCancelView pwdEdit;

	private Button loginButton;
	private View rootView;
	TextView findPwdText;
	TextView phoneLoginText;

	/**
	 * Login SDK handle assigned in initComponents during onCreate; onCreateView and every callback
	 * rely on onCreate having run first.
	 */
	private WJLoginHelper loginHelper;
	/**
	 * Captcha session id from a failed sid request, or an empty string when the SDK returned none;
	 * it is sent with the captcha token on the login after the captcha.
	 */
	private String captchaSid;
	// 用户输入的用户名和密码 MD5
	private String account, passwordMd5;
	private PicDataInfo picData;


	/**
	 * previousAccount and failCount count consecutive account-not-exist failures, keyed by the
	 * account of the last such failure.
	 */
	private String previousAccount;
	private int failCount = 0;

	/**
	 * Host activity captured in onCreate; each use checks that it is non-null and not finishing
	 * before opening dialogs or pages or finishing it.
	 */
	private LoginActivity loginActivity;
	private CaptchaVerifier captchaHelper;

	public static PasswordLoginFragment newInstance() {
		return new PasswordLoginFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so a later onCreateView reuses it and
		// only rebinds the listeners and refills the account.
		if (rootView == null) {
			rootView = LayoutInflater.from(PGApp.getInstance()).inflate(R.layout.fragment_pwd_login, null);
		}
		bindViews(rootView);
		fillSavedAccount();

		return rootView;
	}

	private void initComponents() {
		loginActivity = (LoginActivity) getActivity();
		loginHelper = LoginSdkManager.getLoginHelper();
		loginHelper.setDevelop(0);
		captchaHelper = CaptchaVerifier.getInstance();
		captchaHelper.setEnabled(true);
	}

	private void bindViews(View rootView) {
		phoneEdit = (EditCancelView)rootView.findViewById(R.id.edt_phone);
		pwdEdit = (EditCancelView)rootView.findViewById(R.id.edt_pwd);
		loginButton = (Button) rootView.findViewById(R.id.login);
		findPwdText = (TextView) rootView.findViewById(R.id.find_pwd);
		phoneLoginText = (TextView) rootView.findViewById(R.id.phone_login);

		loginButton.setOnClickListener(this);
		findPwdText.setOnClickListener(this);
		phoneLoginText.setOnClickListener(this);
		rootView.findViewById(R.id.user_regist).setOnClickListener(this);
	}

	private void fillSavedAccount() {

		// Prefills the account field with the account stored by the SDK; the field is left as it
		// is when that is null.
		String account = loginHelper.getUserAccount();
		if (account != null) {
			phoneEdit.setContent(account);
		}
	}

	/**
	 * 对用户名和密码进行校验
	 *
	 * @return 校验通过返回true，否则返回false
	 */
	public boolean validateInput() {
		// Checks stop at the first empty field, so an empty account hides a missing password;
		// whitespace-only input counts as empty because of trim.
		boolean validateResult = false;
		if (TextUtils.isEmpty(phoneEdit.getContent().trim())) {
			Toast.makeText(PGApp.getInstance(), "请输入用户名", Toast.LENGTH_SHORT).show();
			phoneEdit.setFocusable(true);
		} else if (TextUtils.isEmpty(pwdEdit.getContent().trim())) {
			Toast.makeText(PGApp.getInstance(), "请输入密码", Toast.LENGTH_SHORT).show();
			pwdEdit.setFocusable(true);
		} else {
			validateResult = true;
		}
		return validateResult;
	}

	/**
	 * Shared result handler for both password login calls; the LoginFailProcessor passed in
	 * receives the failure kinds, and most overrides call super before adding a toast or a page.
	 */
	OnLoginCallback loginCallback = new OnLoginCallback(new LoginFailProcessor() {

		@Override
		protected void onCommonHandler(FailResult result) {
			super.onCommonHandler(result);
			Toast.makeText(PGApp.getInstance(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void getBackPassword(FailResult result) {
			super.getBackPassword(result);
			openFindPassword();
		}

		@Override
		protected void showPicData(PicDataInfo picDataInfo) {
			super.showPicData(picDataInfo);
		}

		@Override
		protected void hidePicData() {
			// Clears the stored picture data and does not call the base handler.
			picData = null;
		}

		@Override
		public void accountNotExist(FailResult result) {
			super.accountNotExist(result);
			super.accountNotExist(result);
			String msg = result.getMessage();
			int replyCode = result.getReplyCode();

			// Same account as the last failure increments the count, and a new account restarts it
			// at 1; failures on A, A, B give counts 1, 2, 1.
			if (TextUtils.equals(previousAccount, account)) {
				failCount++;
			} else {
				previousAccount = account;
				failCount = 1;
			}
			LogUtils.debug("AcountLoginFragment", "times: " + failCount);
			// Below three the server message is shown as a toast; from the third consecutive
			// failure the dialog offering to find the password is shown instead.
			if (failCount < 3) {
				LoginSdkManager.showToast(msg);
			} else {
				if (loginActivity != null && !loginActivity.isFinishing()) {
					loginActivity.showConfirmDialog(loginActivity, "", "密码或账号不正确", "找回密码", "确定", "toFindPwd");
				}
			}
		}

		@Override
		public void handle0x6a(FailResult result) {
			super.handle0x6a(result);
			Toast.makeText(PGApp.getInstance(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void handle0x64(FailResult result) {
			super.handle0x64(result);
			Toast.makeText(PGApp.getInstance(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void handle0x8(FailResult result) {
			super.handle0x8(result);
			Toast.makeText(PGApp.getInstance(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void handleBetween0x7bAnd0x7e(FailResult result) {
			super.handleBetween0x7bAnd0x7e(result);
			Toast.makeText(PGApp.getInstance(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSendMsgWithoutDialog(FailResult result) {
			super.onSendMsgWithoutDialog(result);
			handleSmsJump(result);
		}

		@Override
		public void handleBetween0x77And0x7a(FailResult result) {
			super.handleBetween0x77And0x7a(result);
			Toast.makeText(PGApp.getInstance(), result.getMessage(), Toast.LENGTH_SHORT).show();
			// After the toast, the jump URL from the failure result opens in LoginWebActivity.
			if (loginActivity != null && !loginActivity.isFinishing()) {
				Intent intent = new Intent(loginActivity, LoginWebActivity.class);
				intent.putExtra("url", result.getJumpResult().getUrl());
				startActivity(intent);
			}
		}

		@Override
		public void onSendMsg(FailResult result) {
			super.onSendMsg(result);
			handleSmsJump(result);
		}

	}) {

		@Override
		protected void beforeHandleResult() {
			showLoading(false);
		}

		@Override
		public void onSuccess() {
			showLoading(false);
			Toast.makeText(PGApp.getInstance(), "登录成功", Toast.LENGTH_SHORT).show();
			// Binds the push client id to the logged-in pin before the activity is closed.
			MixPushManager.bindClientId(PGApp.getInstance(), loginHelper.getPin());
			if (loginActivity != null && !loginActivity.isFinishing()) {
				loginActivity.finishWithSuccess();
			}
		}

		@Override
		public void onError(ErrorResult error) {
			showLoading(false);
			Toast.makeText(PGApp.getInstance(), error.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail(FailResult lastResult, PicDataInfo picData) {
			super.onFail(lastResult, picData);
		}

	};

	/**
	 * Login entry used by attemptLogin and by a captcha retry; account and passwordMd5 must
	 * already hold the current input.
	 */
	private void requestCaptchaAndLogin() {
		loginHelper.getCaptchaSid(4, new OnCommonCallback() {

			@Override
			public void onSuccess() {
				// No captcha was required, so the login goes out with an empty session id and
				// token.
				loginHelper.JDLoginWithPasswordNew(account, passwordMd5, "", "", loginCallback);
			}

			@Override
			public void onFail(FailResult failResult) {
				showLoading(false);
				// The failed sid request carries the captcha session id in its string value; null
				// becomes an empty string before the captcha dialog gets it.
				captchaSid = failResult.getStrVal() == null ? "" : failResult.getStrVal();
				if (loginActivity != null && !loginActivity.isFinishing()) {
					captchaHelper.showCaptcha(captchaSid, loginActivity, UUID.readDeviceUUIDBySync(PGApp.getInstance()),
						captchaListener, null);
				}
			}

			@Override
			public void onError(ErrorResult error) {
				showLoading(false);
				String errMsg = error.getErrorMsg() != null ? error.getErrorMsg() : "矮油，程序出错了！";
				Toast.makeText(PGApp.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Captcha dialog results: a retry restarts the sid request, and success logs in with the
	 * stored session id and the captcha token. The other events do nothing.
	 */
	WebExtendedListener captchaListener = new WebExtendedListener() {

		@Override
		public void onRetry() {
			// requestCaptchaAndLogin does not show loading itself, so a retry runs with loading
			// cleared.
			showLoading(false);
			requestCaptchaAndLogin();
		}

		@Override
		public void onExtended() {
		}

		@Override
		public void onFailure(int resultCode) {
		}

		@Override
		public void onSuccess(CaptchaResult result) {
			// Loading is shown again because it was cleared when the captcha appeared.
			showLoading(true);
			loginHelper.JDLoginWithPasswordNew(account, passwordMd5, captchaSid, result.getToken(), loginCallback);
		}

		@Override
		public void onMessage(String message) {
		}

	};

	/**
	 * Opens the SMS verification page built from the jump URL and token in the failure result;
	 * does nothing when the activity is gone or finishing.
	 */
	private void handleSmsJump(FailResult failResult) {
		if (loginActivity == null || loginActivity.isFinishing()) {
			return;
		}
		JumpResult jumpResult = failResult.getJumpResult();
		String token = jumpResult.getToken();
		String url = LoginSdkManager.buildLoginUrl(jumpResult.getUrl(), token);
		loginActivity.openWebPage(url, "sms");
	}

	public void attemptLogin() {
		// Any exception while reading the fields, hashing or starting the request clears the
		// loading state so the button is not left busy.
		try {
			if (validateInput()) {
				account = phoneEdit.getContent().trim();
				// Only the MD5 of the trimmed password is kept, and both login calls send this
				// hash.
				passwordMd5 = MD5.encrypt32(pwdEdit.getContent().trim());
				SecurityReporter.reportEvent("3001");
				showLoading(true);
				requestCaptchaAndLogin();
			}
		} catch (Exception e) {
			showLoading(false);
			e.printStackTrace();
		}
	}

	private void openFindPassword() {

		// The find-password URL carries the trimmed, URL-encoded account, the OS release and the
		// app version name.
		String account = phoneEdit.getContent().trim();
		String versionName = null;
		try {
			PackageInfo packageInfo = PGApp.getInstance().getPackageManager().getPackageInfo(PGApp.getInstance().getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = String.format(
			"%1$s?appid=%2$s&show_title=%3$s&client_type=%4$s&os_version=%5$s&app_client_ver=%6$s&uuid=%7$s&account=%8$s&returnurl=%9$s", "https://passport.example/cgi-bin/m/mfindpwd",Short.valueOf((short)879), "0", "android", Build.VERSION.RELEASE, versionName, "", Uri.encode(account),
			"https%3a%2f%2fpassport.example%2fuser%2flogin.action%3fappid%3dYOUR_APP_ID%26returnurl%3dregist.login.openapp.app.mobile%3a%2f%2fcommunication");

		Intent intent = new Intent(PGApp.getInstance(), LoginWebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	/**
	 * Loading is tied to the login button through the activity; skipped when the activity is
	 * absent or finishing.
	 */
	private void showLoading(boolean isShow) {
		if (loginActivity != null && !loginActivity.isFinishing()) {
			loginActivity.setLoading(isShow, loginButton);
		}
	}

	@Override
	public void onClick(View view) {
		// One listener serves the four views bound in bindViews, and the choice here is made by
		// view id.
		switch (view.getId()) {
			case R.id.find_pwd:
				openFindPassword();
				break;
			case R.id.login:
				attemptLogin();
				break;
			case R.id.phone_login:
				if (loginActivity != null && !loginActivity.isFinishing()) {
					loginActivity.switchLoginFragment();
				}
				break;
			case R.id.user_regist:
				startActivity(new Intent(loginActivity, RegistActivity.class));
				break;
			default:
				break;
		}
	}
}
