/*
 * Runs the login screen: it hosts a password or SMS login fragment in R.id.login_layout, shows
 * third-party entries, and always ends with RESULT_OK through finishWithSuccess or RESULT_CANCELED
 * through cancelLogin. WeChat login goes from requestWxLogin to sendWxAuthRequest;
 * WechatLoginManager then calls onResult with a code, which loginWithWxCode sends to
 * loginHelper.wxLogin, and wxLoginCallback routes failures to toasts or LoginWebActivity. The
 * other app login opens the app through openJDApp, then waits for a broadcast carrying thirdToken,
 * which loginWithThirdToken exchanges via jdAuthCallback. onDestroy undoes the receiver and
 * WechatLoginManager registrations made in initLoginEntries.
 */
package com.jd.wjloginclient;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.PGApp;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.AuthManager;
import com.jd.push.DebugLogger;
import com.jd.push.DeviceInfoHelper;
import com.jd.push.LogUtils;
import com.jd.push.LoginSdkManager;
import com.jd.push.SecurityReporter;
import com.jd.push.lib.MixPushManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.List;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.UnionLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.ShareAppsInfo;
import jd.wjlogin_sdk.model.WXTokenInfo;

public class LoginActivity extends BaseActivity implements WechatLoginManager.LoginResultCallback {
    /**
     * Time of the last WeChat auth request that was actually sent; -1 means none has been sent
     * yet, so the first tap always goes through requestWxLogin's one-second guard.
     */
    private long lastWxRequestTime = -1;

    private LinearLayout jdThirdLoginLayout;
    private View weixinLoginLayout;
    private ProgressBar loadingBar;
    TextView privacyAgreementView;
    TextView customerServiceView;
    RelativeLayout closeButton;

    private WJLoginHelper loginHelper;
    /**
     * 微信
     */
    private IWXAPI wxApi;

    private String findPwdUrl = "https://login.shop.example/cgi-bin/m/mfindpwd";
    private PasswordLoginFragment passwordFragment;
    private SmsLoginFragment smsFragment;
    private String countryCode = "86";
    private EditCancelView phoneEditView;
    TextView countryText;
    RelativeLayout thirdLoginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the startup trace covers the whole creation, including
        // the base class's work.
        StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.LoginActivity");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this, R.layout.activity_login);
        // Order matters: initHelpers and bindViews must run before bindClickListeners and
        // initLoginEntries, which read loginHelper and the bound views and would throw on null
        // fields otherwise.
        initHelpers();
        bindViews();
        passwordFragment = getPasswordLoginFragment();
        // After a configuration change the fragment manager restores the fragment under its tag,
        // so getPasswordLoginFragment returns it already added and this check prevents a second
        // copy being stacked in the same container.
        if (!passwordFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.login_layout, passwordFragment, "TAG_PhoneLogInFragment")
                    .commitAllowingStateLoss();
        }
        bindClickListeners();
        initLoginEntries();
        loadShareLoginApps();
    }

    private void initHelpers() {
        loginHelper = LoginSdkManager.getLoginHelper();
        loginHelper.setDevelop(0);
        authManager = AuthManager.getInstance();
        authManager.setEnabled(true);
    }

    /**
     * Starts true because onCreate always puts the password fragment in the container first;
     * switchLoginFragment flips it on every call.
     */
    private boolean passwordLoginShown = true;

    /**
     * Swaps the container between the two login fragments with replace, so only one is attached at
     * a time; each fragment is looked up by tag first so a restored instance is reused rather than
     * rebuilt.
     */
    public void switchLoginFragment() {
        if (passwordLoginShown) {
            smsFragment = getSmsLoginFragment();
            if (!smsFragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.login_layout, smsFragment, "TAG_AcountLoginFragment")
                        .commitAllowingStateLoss();
            }
        } else {
            passwordFragment = getPasswordLoginFragment();
            if (!passwordFragment.isAdded()) {

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.login_layout, passwordFragment, "TAG_PhoneLogInFragment")
                        .commitAllowingStateLoss();
            }
        }
        // Flipped even when the target fragment was already added and no transaction ran, so the
        // flag tracks calls rather than confirmed transactions.
        passwordLoginShown = !passwordLoginShown;

    }

    /**
     * Returns the fragment registered under the password tag, or a new one built from the
     * launching intent's extras; the instanceof check also makes a fresh one if some other
     * fragment type holds that tag.
     */
    private PasswordLoginFragment getPasswordLoginFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_PhoneLogInFragment");
        PasswordLoginFragment passwordLoginFragment;
        if (fragment == null || !(fragment instanceof PasswordLoginFragment)) {
            passwordLoginFragment = PasswordLoginFragment.newInstance();
            Bundle args = getIntent().getExtras();
            passwordLoginFragment.setArguments(args);
        } else {
            passwordLoginFragment = (PasswordLoginFragment) fragment;
        }
        return passwordLoginFragment;
    }

    /**
     * Same lookup as getPasswordLoginFragment but for the SMS fragment, whose tag is
     * "TAG_AcountLoginFragment"; the intent extras are passed on as its arguments too.
     */
    private SmsLoginFragment getSmsLoginFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_AcountLoginFragment");
        SmsLoginFragment smsLoginFragment;
        if (fragment == null || !(fragment instanceof SmsLoginFragment)) {
            smsLoginFragment = SmsLoginFragment.newInstance();
            Bundle args = getIntent().getExtras();
            smsLoginFragment.setArguments(args);
        } else {
            smsLoginFragment = (SmsLoginFragment) fragment;
        }
        return smsLoginFragment;
    }

    /**
     * Asks the SDK for apps that can share an existing login and, on success, shows them in a
     * ShareAppsDialog; errors and failures only produce a toast, and nothing else on screen
     * changes.
     */
    private void loadShareLoginApps() {
        WJLoginHelper loginHelper = LoginSdkManager.getLoginHelperWithContext(PGApp.getInstance());
        OnDataCallback callback = new OnDataCallback() {
            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the callback's data is assumed to be a List of ShareAppsInfo for
                // this request.
                showShareApps((List<ShareAppsInfo>) data);
            }

            public void showShareApps(final List<ShareAppsInfo> shareApps) {
                LogUtils.debug("LoginActivity", "getJDLoginMsg...onSuccess");
                // The dialog is built inside the posted Runnable, and isFinishing is checked when
                // it runs rather than when the result arrives, because the activity may close
                // between the two.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ShareAppsDialog dg = new ShareAppsDialog(
                                LoginActivity.this, shareApps);
                        if (!isFinishing()) {
                            dg.show();
                        }
                    }
                });

            }

            @Override
            public void onError(ErrorResult errorResult) {
                LogUtils.debug("LoginActivity", "getJDLoginMsg...onError");
                Toast.makeText(LoginActivity.this, errorResult.getErrorMsg(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {
                LogUtils.debug("LoginActivity", "getJDLoginMsg...onFail");
                Toast.makeText(LoginActivity.this, failResult.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        };
        loginHelper.getShareLoginApps(callback);
    }


    /**
     * Sets up the WeChat API and registers this activity for WeChat results and login broadcasts,
     * then shows each third-party entry only when it can work. For example, if the other app is
     * missing but WeChat is supported, jdThirdLoginLayout is GONE, weixinLoginLayout is VISIBLE,
     * and thirdLoginLayout stays VISIBLE.
     */
    private void initLoginEntries() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WechatLoginManager.register(this, this);
        boolean jdAppInstalled = loginHelper.isJDAppInstalled();
        // Registered here rather than in onResume; registerLoginReceiver also resets both
        // timestamps that gate token broadcasts.
        registerLoginReceiver();
        if (jdAppInstalled){
            jdThirdLoginLayout.setVisibility(View.VISIBLE);
        }else {
            jdThirdLoginLayout.setVisibility(View.GONE);
        }
        boolean wxAppSupported = isWxAppSupported();
        if (wxAppSupported){
            weixinLoginLayout.setVisibility(View.VISIBLE);
        }else {
            weixinLoginLayout.setVisibility(View.GONE);
        }
        if (!jdAppInstalled&&!wxAppSupported){
            // INVISIBLE rather than GONE, so the empty third-party area still keeps its space in
            // the layout when neither entry is available.
            thirdLoginLayout.setVisibility(View.INVISIBLE);
        }else {
            thirdLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("CutPasteId")
    private void bindViews() {
        loadingBar = findViewById(R.id.loginpbar);
        weixinLoginLayout = findViewById(R.id.weixin_login_layout);
        jdThirdLoginLayout = findViewById(R.id.jd_thridlogin_layout);
        privacyAgreementView = findViewById(R.id.privacy_agreement);
        closeButton = findViewById(R.id.close);
        customerServiceView = findViewById(R.id.customer_service);
        countryText = findViewById(R.id.country_txt);
        phoneEditView = findViewById(R.id.edt_phone);
        thirdLoginLayout = findViewById(R.id.third_login_layout);
    }

    private void bindClickListeners(){
        weixinLoginLayout.setOnClickListener(clickListener);
        jdThirdLoginLayout.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        customerServiceView.setOnClickListener(clickListener);
        privacyAgreementView.setOnClickListener(clickListener);
    }

    /**
     * Closes with RESULT_CANCELED and an empty intent, so the caller can tell the user left
     * without logging in; used by the close button and by onBackPressed.
     */
    void cancelLogin() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * One listener for all clickable entries, dispatched on view id; the privacy link opens
     * LoginWebActivity with an empty token.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jd_thridlogin_layout:
                    jdAppLogin();
                    break;
                case R.id.weixin_login_layout:
                    weixinLogin();
                    break;
                case R.id.close:
                    cancelLogin();
                    break;
                case R.id.customer_service:
                    callCustomerService();
                    break;
                case R.id.privacy_agreement:
                    openWebPage("https://help.shop.example/help/app/private_policy.html","");
                    break;
            }
        }
    };

    /**
     * Called by WechatLoginManager with the auth code from WeChat; the state value is ignored
     * here.
     */
    @Override
    public void onResult(String code, String state) {
        loginWithWxCode(code);
    }

    private BroadcastReceiver loginReceiver;

    private void registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        LogUtils.debug("LoginActivity", "onReceive: " + intent.getAction());
                        // A login-success broadcast closes this screen with RESULT_OK, whichever
                        // instance receives it, and skips the timestamp check below.
                        if ("com.jd.pglogin.loginsuccess".equals(intent.getAction())) {
                            // 如果是登陆成功的广播
                            finishWithSuccess();
                            return;
                        }
                        // startTimestamp is static while resumeTimestamp belongs to this instance,
                        // and both are set to the same millisecond in onResume and in
                        // registerLoginReceiver. If another LoginActivity resumes later, it moves
                        // startTimestamp, and this older instance then ignores token broadcasts,
                        // so only the most recently resumed screen runs loginWithThirdToken.
                        if (resumeTimestamp == startTimestamp) {
                            thirdToken = intent.getStringExtra("thirdToken");
                            DebugLogger.log("接收到广播");
                            if (!TextUtils.isEmpty(thirdToken)) {
                                loginWithThirdToken();
                            } else {
                                Toast.makeText(LoginActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jd.pglogin.jdloginreceiver");
            filter.addAction("com.jd.pglogin.loginsuccess");
            // Both timestamps are set together so the check in onReceive holds from registration
            // until another instance resumes.
            long curTime = System.currentTimeMillis();
            startTimestamp = curTime;
            resumeTimestamp = curTime;
            // Only senders holding the app's signature permission can deliver these broadcasts.
            registerReceiver(loginReceiver, filter, "pg_permission.self_broadcast", null);

        }
    }

    /**
     * Checks that the installed app supports the login API, then opens it with the thirdPartyLogin
     * deep link. openAppCallback only reports whether the app could be opened; the login result
     * arrives later as a "com.jd.pglogin.jdloginreceiver" broadcast.
     */
    private void jdAppLogin() {
        DebugLogger.log("点击了登录按钮");
        if (!loginHelper.isJDAppSupportAPI()) {
            Toast.makeText(this, "抱歉，您安装的示例商城版本过低，请更新示例商城app", Toast.LENGTH_LONG).show();
        } else {
            SecurityReporter.reportEvent("3001");
            loginHelper.openJDApp(PGApp.getInstance(), "jdlogin.openapp.pg.jdmobile://virtual?action=thirdPartyLogin", openAppCallback);
        }
    }
    /**
     * Thin wrapper so the click handler goes through requestWxLogin's one-second duplicate-tap
     * guard.
     */
    private void weixinLogin() {
        requestWxLogin();
    }

    private void callCustomerService() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call, so no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:5550100");
        intent.setData(data);
        startActivity(intent);
        return;
    }

    private long resumeTimestamp;

    /**
     * Resetting both timestamps on every resume makes this instance the one whose receiver accepts
     * token broadcasts (see onReceive).
     */
    @Override
    protected void onResume() {
        super.onResume();
        long time = System.currentTimeMillis();
        resumeTimestamp = time;
        startTimestamp = time;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WechatLoginManager.unregister(this);
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Logs in with the key of the app the user picked from the shared-login list. This uses a
     * helper got through the application context, while the push binding reads the pin from the
     * activity's own loginHelper field.
     */
    public void shareLogin(ShareAppsInfo info) {
        WJLoginHelper loginHelper = LoginSdkManager
                .getLoginHelperWithContext(PGApp.getInstance());
        loginHelper.shareLogin(info.getKey(), new OnCommonCallback() {

            @Override
            public void onSuccess() {
                MixPushManager.bindClientId(LoginActivity.this, LoginActivity.this.loginHelper.getPin());
                finishWithSuccess();
            }

            @Override
            public void onError(ErrorResult errorResult) {
                Toast.makeText(LoginActivity.this, errorResult.getErrorMsg(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {
                Toast.makeText(LoginActivity.this, failResult.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 微信登录回调
     */
    private OnCommonCallback wxLoginCallback = new OnCommonCallback(new UnionLoginFailProcessor() {

        @Override
        protected void onCommonHandler(FailResult failInfo) {
            super.onCommonHandler(failInfo);

            // 获取提示消息
            String message = failInfo.getMessage();
            // The reply code is a byte and is appended to the toast, e.g. message "x" with code 5
            // shows "x + 5".
            byte errorCode = failInfo.getReplyCode();

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", errorCode + "");

            LoginSdkManager.showToast(message + " + " + errorCode);
        }

        @Override
        protected void bindJDAccount(FailResult failInfo) {
            // When the server returns a jump URL, the user is sent to a web page to bind an
            // account; with no URL, only the message is toasted.
            super.bindJDAccount(failInfo);
            // 获取提示消息
            String url = "", token = "";
            String message = failInfo.getMessage();
            // 获取token
            JumpResult jumpResult = failInfo.getJumpResult();
            if (jumpResult != null) {
                url = jumpResult.getUrl();
                token = jumpResult.getToken();
            }

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            // url stays "" unless jumpResult was non-null, so reaching the else branch means a
            // JumpResult exists.
            if (TextUtils.isEmpty(url)) {
                LoginSdkManager.showToast(message);
            } else {
                if (jumpResult != null) {
                    LogUtils.error("LoginActivity", " weixinlogin onFail message 1111" + failInfo.getReplyCode() + "跳转至绑定登陆页面");

                    url = String.format(
                            "%1$s?appid=%2$s&token=%3$s&succcb=jdlogin.openapp.pg.jdmobile://communication",
                            url, "YOUR_LOGIN_APP_ID", token);
                    // The token is also passed as the "tag" extra of LoginWebActivity, next to the
                    // built URL.
                    openWebPage(url, token);
                }
            }
        }

        @Override
        public void getBackPassword(FailResult failInfo) {
            super.getBackPassword(failInfo);
            // 获取提示消息
            String message = failInfo.getMessage();
            byte errorCode = failInfo.getReplyCode();

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            LoginSdkManager.showToast(message + " + " + errorCode);
        }

        @Override
        public void accountNotExist(FailResult failResult) {
            // Only logs; any other handling of this case is left to the super call.
            super.accountNotExist(failResult);

            LogUtils.info("wxFail",  "accountNotExist");
        }

        @Override
        public void handle0x6a(FailResult failInfo) {
            super.handle0x6a(failInfo);
            // 获取提示消息
            String message = failInfo.getMessage();
            byte errorCode = failInfo.getReplyCode();

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            LoginSdkManager.showToast(message + " + " + errorCode);
        }

        @Override
        public void handle0x64(FailResult failInfo) {
            super.handle0x64(failInfo);

            // 获取提示消息
            String message = failInfo.getMessage();
            byte errorCode = failInfo.getReplyCode();

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            LoginSdkManager.showToast(message + " + " + errorCode);
        }

        @Override
        public void handle0x8(FailResult failInfo) {
            super.handle0x8(failInfo);

            // 获取提示消息
            String message = failInfo.getMessage();

            byte errorCode = failInfo.getReplyCode();

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            LoginSdkManager.showToast(message + " + " + errorCode);
        }

        @Override
        public void handleBetween0x7bAnd0x7e(FailResult failInfo) {
            super.handleBetween0x7bAnd0x7e(failInfo);
            // 获取提示消息
            String message = failInfo.getMessage();
            byte errorCode = failInfo.getReplyCode();

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            LoginSdkManager.showToast(message + " + " + errorCode);
        }

        @Override
        public void handleBetween0x77And0x7a(FailResult failInfo) {
            super.handleBetween0x77And0x7a(failInfo);

            // 获取提示消息
            String url = "", token = "";
            String message = failInfo.getMessage();
            JumpResult jumpResult = failInfo.getJumpResult();
            if (jumpResult != null) {
                url = jumpResult.getUrl();
                token = jumpResult.getToken();
            }

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            // Unlike bindJDAccount, the jump URL is opened as returned, without appending app id
            // or token, and a failure to start the web page is caught and only printed.
            if (TextUtils.isEmpty(url)) {
                LoginSdkManager.showToast(message);
            } else {
                try {
                    openWebPage(url, token);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void handle0x24(FailResult failInfo) {
            super.handle0x24(failInfo);

            // 获取提示消息
            String message = failInfo.getMessage();
            byte errorCode = failInfo.getReplyCode();

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            LoginSdkManager.showToast(message + " + " + errorCode);
        }

        @Override
        public void onSendMsgWithoutDialog(FailResult failInfo) {
            super.onSendMsgWithoutDialog(failInfo);
            // 获取提示消息
            String url = "";
            String token = "";
            String message = failInfo.getMessage();
            JumpResult jumpResult = failInfo.getJumpResult();
            if (jumpResult != null) {
                url = jumpResult.getUrl();
                token = jumpResult.getToken();
                LogUtils.info("wxFail", "token received");
            }

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            // The page opens only when both URL and token are present; a URL without a token falls
            // back to a toast, and the URL is rebuilt through LoginSdkManager.buildLoginUrl before
            // opening.
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(token)) {
                    url = LoginSdkManager.buildLoginUrl(url, token);
                    openWebPage(url, token);

                } else {
                    LoginSdkManager.showToast(message);
                }
            } else {
                LoginSdkManager.showToast(message);
            }
        }

        @Override
        public void onSendMsg(FailResult failInfo) {
            LogUtils.info("wxFail",  "onSendMsg");
            // Same handling as onSendMsgWithoutDialog after the super call: open the rebuilt URL
            // if URL and token are both non-empty, otherwise toast the message.
            super.onSendMsg(failInfo);
            // 获取提示消息
            String url = "";
            String token = "";
            String message = failInfo.getMessage();
            JumpResult jumpResult = failInfo.getJumpResult();
            if (jumpResult != null) {
                url = jumpResult.getUrl();
                token = jumpResult.getToken();
            }

            LogUtils.info("wxFail", message);

            LogUtils.info("wxFail replyCode:", failInfo.getReplyCode() + "");

            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(token)) {
                    url = LoginSdkManager.buildLoginUrl(url, token);
                    openWebPage(url, token);
                } else {
                    LoginSdkManager.showToast(message);
                }
            } else {
                LoginSdkManager.showToast(message);
            }
        }
    }) {
        @Override
        public void onSuccess() {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
                    .show();
            MixPushManager.bindClientId(LoginActivity.this, loginHelper.getPin());
            finishWithSuccess();
        }

        @Override
        public void onFail(FailResult failResult) {
            // Only logs; user-facing failure messages come from the fail processor overrides
            // above.
            LogUtils.info("wxFail",  "failResult...onFail: " + failResult.getMessage());
        }

        @Override
        public void onError(ErrorResult errorResult) {
            Toast.makeText(LoginActivity.this, errorResult.toString(),
                    Toast.LENGTH_SHORT).show();
            LogUtils.info("wxFail",  "failResult...onError: " + errorResult.toString());
        }

        @Override
        protected void beforeHandleResult() {
            setLoading(false, null);
            LogUtils.info("wxFail",  "beforeHandleResult");
        }

    };

    private boolean isWxAppSupported() {
        // getWXAppSupportAPI returns 0 when WeChat is missing or too old for the API, so any
        // positive value counts as supported.
        return wxApi.getWXAppSupportAPI() > 0;
    }

    /**
     * Drops taps that come less than a second after the last sent request. The timestamp only
     * moves when a request is sent: e.g. a tap at 5000 ms sends, 5600 ms is ignored (600 ≤ 1000),
     * and 6100 ms sends again.
     */
    private void requestWxLogin() {
        long cur = System.currentTimeMillis();
        if (lastWxRequestTime < 0 || cur - lastWxRequestTime > 1000) {
            sendWxAuthRequest();
            lastWxRequestTime = cur;
            SecurityReporter.reportEvent("3001");
        }
    }

    private void sendWxAuthRequest() {
        // Checked again at send time because WeChat may have been removed since initLoginEntries
        // decided what to show.
        if (isWxAppSupported()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is echoed back by WeChat with the code; onResult receives it but does not
            // check it.
            req.state = "jdlogin";

            wxApi.sendReq(req);
        }
    }


    /**
     * 微信登录
     */
    private void loginWithWxCode(String code) {
        // The spinner shows before the SDK call; if building or sending the request throws, it is
        // hidden here, otherwise wxLoginCallback.beforeHandleResult hides it.
        try {
            setLoading(true, null);
            WXTokenInfo wxTokenInfo = new WXTokenInfo();
            wxTokenInfo.setCode(code);
            loginHelper.wxLogin(wxTokenInfo, wxLoginCallback);
        } catch (Exception e) {
            setLoading(false, null);
            e.printStackTrace();
        }
    }

    private Tencent tencent;

    private String thirdToken;
    private AuthManager authManager;
    private IUiListener tencentListener;
    /**
     * Static, so it is shared by every LoginActivity instance; see the check in the login
     * receiver.
     */
    private static long startTimestamp;

    /**
     * Only reports whether the other app could be opened; success just logs, because the login
     * itself finishes through the broadcast and jdAuthCallback.
     */
    private OnCommonCallback openAppCallback = new OnCommonCallback() {
        @Override
        public void onSuccess() {
            DebugLogger.log("拉起示例客户端.....onSuccess");
        }

        @Override
        public void onError(ErrorResult errorResult) {
            Toast.makeText(LoginActivity.this, errorResult.toString(), Toast.LENGTH_SHORT)
                    .show();
            DebugLogger.log("拉起示例客户端.....onError");
        }

        @Override
        public void onFail(FailResult failResult) {
            Toast.makeText(LoginActivity.this, failResult.getMessage(), Toast.LENGTH_SHORT).show();
            DebugLogger.log("拉起示例客户端.....onFail");
        }
    };
    /**
     * Result of exchanging thirdToken; every branch hides the spinner that loginWithThirdToken
     * showed, and success clears thirdToken before binding push and closing with RESULT_OK.
     */
    private OnCommonCallback jdAuthCallback = new OnCommonCallback() {
        @Override
        public void onSuccess() {
            setLoading(false,null);
            DebugLogger.log("示例授权登录成功");
            LogUtils.info("OtherAppInterface", "授权登录成功");
            Toast.makeText(LoginActivity.this, "授权登录成功", Toast.LENGTH_SHORT).show();
            thirdToken = null;
            MixPushManager.bindClientId(LoginActivity.this, loginHelper.getPin());
            finishWithSuccess();
        }

        @Override
        public void onError(ErrorResult errorResult) {
            DebugLogger.log("示例授权登录onError");
            LogUtils.info("OtherAppInterface", "授权登录 error");
            Toast.makeText(LoginActivity.this, "授权登录 error=" + errorResult, Toast.LENGTH_SHORT)
                    .show();
            setLoading(false, null);
        }

        @Override
        public void onFail(FailResult failResult) {
            DebugLogger.log("示例授权登录onFail");
            LogUtils.info("OtherAppInterface", "授权登录" + failResult.getMessage());
            Toast.makeText(LoginActivity.this, "授权登录 fail=" + failResult.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            setLoading(false, null);
        }
    };

    /**
     * Uses the thirdToken the receiver just stored; the receiver checks it is non-empty before
     * calling.
     */
    private void loginWithThirdToken() {
        setLoading(true, null);
        LoginSdkManager.getLoginHelper().loginWithToken(thirdToken, jdAuthCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only for request code 10100 with result code 11101, and only when
        // tencent, tencentListener and data are all non-null; anything else is dropped here.
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                if (tencent != null && tencentListener != null && data != null) {
                    tencent.handleLoginData(data, tencentListener);
                }
            }
        }
    }

    /**
     * The token travels as the "tag" extra alongside "url"; the privacy link passes an empty
     * token.
     */
    void openWebPage(String url, String token) {
        Intent intent = new Intent(this, LoginWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tag", token);
        startActivity(intent);
    }

    void finishWithSuccess() {
        LogUtils.debug("LoginActivity", "toMainActivity");
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelLogin();
    }

    /**
     * Shows or hides the progress bar and, when a button is given, disables it while loading so it
     * can't be pressed twice; every caller in this class passes null.
     */
    void setLoading(boolean loading, Button button) {
        if (loading) {
            if (button != null) {
                button.setEnabled(false);
            }
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
            if (button != null) {
                button.setEnabled(true);
            }
        }
    }

    /**
     * noText is passed as the dialog's left button and yesText as the right; the left one only
     * dismisses, and the right one opens password recovery when action is "toFindPwd" before
     * dismissing. The context argument is not used; the dialog is built on this activity.
     */
    void showConfirmDialog(Context context, String title, String content, String yesText,
                           String noText, final String action) {
        final JDDialog mDialog = JDDialogFactory.getInstance()
                .createJdDialogWithStyle6(this, title, content, noText, yesText);
        mDialog.setOnLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("toFindPwd".equals(action)) {
                    openFindPassword();
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void openFindPassword() {
        // Each "%%" becomes a literal "%", so the result is an already percent-encoded return URL
        // with the app id put in through %1$s; it is inserted into the outer URL as is, without
        // further encoding.
        String returnUrl = String
                .format("https%%3a%%2f%%2flogin.shop.example%%2fuser%%2flogin.action%%3fappid%%3d%1$s%%26returnurl%%3dregist.jdlogin.openapp.pg.jdmobile%%3a%%2f%%2fcommunication",
                        "YOUR_LOGIN_APP_ID");
        // Nine positional arguments fill the query string in order; account (%8$s) is always empty
        // and returnurl (%9$s) is the encoded string built above.
        String formatUrl = String
                .format("%1$s?appid=%2$s&show_title=%3$s&client_type=%4$s&os_version=%5$s&app_client_ver=%6$s&uuid=%7$s&account=%8$s&returnurl=%9$s",
                        findPwdUrl,
                        LoginSdkManager.createClientInfo().getDwAppID(),
                        "0",
                        "android",
                        Build.VERSION.RELEASE,
                        DeviceInfoHelper.getAppVersionName(this),
                        LoginSdkManager.getDeviceUuid(), "",
                        returnUrl);
        LogUtils.debug("LoginActivity", "formatUrl: " + formatUrl);

        // Uses the application context, unlike openWebPage, and passes no "tag" extra.
        Intent intent = new Intent(this.getApplicationContext(), LoginWebActivity.class);
        intent.putExtra("url", formatUrl);
        startActivity(intent);
    }
}
