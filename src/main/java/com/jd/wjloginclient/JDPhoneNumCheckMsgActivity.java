/*
 * Second step of a phone-number SMS login. The launching Intent supplies the phone number, country
 * code, sid, token and an optional wait time; the screen runs a resend countdown on the get-code
 * button and lets the user request a new code or submit the typed one through the login helper
 * from LoginSdkManager. Both SDK calls go through setLoadingState, which disables the two buttons
 * and shows the progress bar until the callback's beforeHandleResult restores them. The
 * PhoneLoginFailProcessor subclasses then map each failure group to a toast, a dialog or a jump to
 * another screen. Resend throttling lives in two static fields that are written when a send
 * succeeds or hits accountNotExist, and read when the server refuses an early resend;
 * showActionDialog is the shared confirm dialog whose action string picks what confirm does.
 */
package com.jd.wjloginclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.ButtonCountDownTimer;
import com.jd.push.LogUtils;
import com.jd.push.LoginSdkManager;
import com.jd.push.LoginWebLauncher;
import com.jd.push.AppToastUtils;
import com.jd.push.lib.MixPushManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.SuccessResult;

public class JDPhoneNumCheckMsgActivity extends BaseActivity {

    /**
     * getName() yields the fully qualified class name, not the simple name, so log lines carry the
     * package.
     */
    private static final String TAG = JDPhoneNumCheckMsgActivity.class.getName();
    /**
     * Replaced by a new instance each time a countdown restarts; each instance is bound to
     * getMsgButton with a one-second step.
     */
    private ButtonCountDownTimer countDownTimer;
    private String phoneNum;
    /*倒计时*/
    public static long lastSendTimeMillis = 0;
    /**
     * Length in seconds of the wait granted at lastSendTimeMillis. Both values are static, so they
     * outlive this activity, and a reopened screen still computes the remaining wait from the
     * earlier send.
     */
    public static int waitSeconds = 0;
    /**
     * Fallback countdown length; onCreate replaces it with a non-zero pwdExpireTime extra, e.g. 90
     * gives a 90-second first countdown.
     */
    private int defaultWaitSeconds = 60;
    private WJLoginHelper loginHelper;
    private EditCancelView codeInput;
    private Button loginButton;
    private Button getMsgButton;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    /**
     * token and sid come from the launching Intent and are only forwarded to
     * sendMsgCodeForPhoneNumLogin4JD.
     */
    private String token;
    private String sid;
    private String message;
    /**
     * onCreate overwrites this value with the countryCode extra. A missing or empty extra becomes
     * the empty string, not this default.
     */
    private String countryCode = "86";//给一个默认值
    private int pwdExpireTime;
    /**
     * Defaults to true when the extra is missing; false routes the login button to the
     * registration tip dialog instead of checking the code directly.
     */
    private boolean hasRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the trace starts ahead of any base-class setup work.
        StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.JDPhoneNumCheckMsgActivity");
                super.onCreate(savedInstanceState);
        // Must come before the layout is attached on the next line, since Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this, R.layout.phonenum_login_checkmsg);
        phoneNum = getIntent().getStringExtra("phoneNum");
        countryCode = getIntent().getStringExtra("countryCode");
        LogUtils.debug(TAG, "onCreate  countryCode = " + countryCode);
        hasRegister = getIntent().getBooleanExtra("hasRegister", true);
        if (TextUtils.isEmpty(countryCode)){
            countryCode = "";
        }
        // Passing the field as the default keeps 0 when the extra is absent, which leaves
        // defaultWaitSeconds at 60.
        pwdExpireTime = getIntent().getIntExtra("pwdExpireTime", pwdExpireTime);
        message = getIntent().getStringExtra("msg");
        sid = getIntent().getStringExtra("sid");
        token = getIntent().getStringExtra("token");
        if(0 != pwdExpireTime){
            defaultWaitSeconds = pwdExpireTime;
        }
        if(!TextUtils.isEmpty(message)){
            AppToastUtils.showToastMessage(message);
        }
        // Order matters: views must exist before listeners are attached and before the timer is
        // bound to getMsgButton. Any exception here is printed and swallowed, so the activity
        // stays open with whatever part was set up.
        try {
            initViews();
            loginHelper = LoginSdkManager.getLoginHelper();
            setListeners();
            // The first countdown starts on entry, e.g. 60 * 1000 = 60000 ms ticking every 1000
            // ms. This start does not touch the static throttling fields.
            countDownTimer = new ButtonCountDownTimer(getMsgButton,defaultWaitSeconds * 1000, 1000);
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the widgets of phonenum_login_checkmsg by id and sets the title; the methods below
     * use these fields without null checks.
     */
    private void initViews() {
        codeInput = (EditCancelView) findViewById(R.id.msgCode);
        getMsgButton = (Button) findViewById(R.id.phoneLogin_getMsg);
        loginButton = (Button) findViewById(R.id.phonenum_login);
        progressBar = (ProgressBar) findViewById(R.id.phoneLoginpBar);
        titleView = (TextView) findViewById(R.id.titlename);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView.setText("短信验证码登录");
    }

    /**
     * Wires the back icon, both buttons and the code input. The login button branches on
     * hasRegister, taken from the Intent.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming with action back finishes the activity; cancel only closes the
                // dialog.
                showActionDialog("点击“返回”将中断操作，确定返回？", "", "确定", "back", "");
            }
        });
        getMsgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessageCode();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(hasRegister){
                    LogUtils.debug(TAG, "already register");
                    checkMessageCode();
                }else {
                    LogUtils.debug(TAG, "no register");
                    showLoginDialog(buildRegisterTip(), "", "确定");
                }
            }
        });

        codeInput.setEditCancelCallBack(new EditCancelView.EditCancelCallback() {

            @Override
            public void onTextChange(String text) {
            }

            @Override
            public void onTextAfterChange(String text) {
                // Text color and background follow whether any code is typed. The button stays
                // enabled in both branches, so the empty-code check inside checkMessageCode is
                // what rejects an empty submission.
                if (codeInput.getContent().length() > 0) {
                    loginButton.setTextColor(getResources().getColor(R.color.white));
                    loginButton.setBackgroundResource(R.drawable.regist_button_bg);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setTextColor(getResources().getColor(R.color.c_CCCCCC));
                    loginButton.setBackgroundResource(R.drawable.validate_code_press_bg);
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void onClearClick() {
            }
        });
    }

    /**
     * Requests a new SMS code for phoneNum with the stored sid and token; an empty number is the
     * only case rejected locally. The anonymous OnDataCallback handles success and error, and the
     * PhoneLoginFailProcessor passed to its constructor handles the failure groups named by its
     * overridden methods.
     */
    private void sendMessageCode() {
        if (TextUtils.isEmpty(phoneNum)) {
            AppToastUtils.showToastMessage("手机号码格式错误");
        } else {
            // Disables both buttons and shows progress until beforeHandleResult runs; index 0 only
            // labels the log line.
            setLoadingState(true, 0);
            loginHelper.sendMsgCodeForPhoneNumLogin4JD(phoneNum, countryCode, sid, token, new OnDataCallback<SuccessResult>(new PhoneLoginFailProcessor() {

                @Override
                protected void accountNotExist(FailResult result) {
                    super.accountNotExist(result);
                    int secondsToNextTime;
                    // An interval of 0 falls back to defaultWaitSeconds: intVal 0 without
                    // pwdExpireTime gives 60, while intVal 30 gives 30. The send time and interval
                    // are then stored for later throttling, the same way onSuccess stores them.
                    if(result.getIntVal() == 0){
                        secondsToNextTime = defaultWaitSeconds;
                    }else{
                        secondsToNextTime = result.getIntVal();
                    }
                    lastSendTimeMillis = System.currentTimeMillis();
                    waitSeconds = secondsToNextTime;
                    countDownTimer = new ButtonCountDownTimer(getMsgButton,secondsToNextTime * 1000, 1000);
                    countDownTimer.start();
                    LogUtils.debug(TAG, "getMsg onCommonHandler accountNotExist");
                }

                @Override
                protected void handle0xb4(FailResult result) {
                    super.handle0xb4(result);
                    String msg = result.getMessage();
                    LogUtils.debug(TAG, "getMsg handle0xb4 message"+msg + "  code="+ result.getReplyCode());
                    // Confirming toLogin opens LoginActivity and closes this screen; the dialog
                    // heading is the password-login text.
                    showActionDialog(msg, "密码登录", "确定", "toLogin", "");
                }

                @Override
                protected void handleBetween0x7bAnd0x7e(FailResult result) {
                    super.handleBetween0x7bAnd0x7e(result);
                    showSimpleDialog(result.getMessage(), "确定");
                    LogUtils.debug(TAG, "getMessageCode handleBetween0x7bAnd0x7e Message");
                }

                @Override
                protected void onCommonHandler(FailResult result) {
                    super.onCommonHandler(result);
                    LogUtils.debug(TAG, "sendMsgCodeForPhoneNumLogin4JD onCommonHandler countryCode = " + countryCode);
                    // Codes 31 and -55 are handled identically: the countdown restarts for the
                    // part of the last stored wait that has not yet elapsed.
                    if(result.getReplyCode() == 31){
                        String msg = result.getMessage();
                        //距上次获取验证码已过去的秒数
                        int pastTime = (int)((System.currentTimeMillis() - lastSendTimeMillis) / (1000));
                        // With waitSeconds 60 and 45 s elapsed this yields 15; after 70 s it is
                        // -10, which the clamp turns into 0. Truncating division counts 45.9 s as
                        // 45. If no send was recorded in this process, lastSendTimeMillis is 0,
                        // pastTime is huge and the result clamps to 0.
                        int secondsToNextTime = waitSeconds - pastTime;
                        //上次获取验证码尚未超过限制的时间，显示对应等待时间计时
                        secondsToNextTime = secondsToNextTime < 0?0: secondsToNextTime;
                        countDownTimer = new ButtonCountDownTimer(getMsgButton,secondsToNextTime * 1000, 1000);
                        countDownTimer.start();
                        LogUtils.debug(TAG, "getMsg onCommonHandler code="+ result.getReplyCode());
                    }else if( result.getReplyCode() == -55){
                        String msg = result.getMessage();
                        //距上次获取验证码已过去的秒数
                        int pastTime = (int)((System.currentTimeMillis() - lastSendTimeMillis) / (1000));
                        int secondsToNextTime = waitSeconds - pastTime;
                        //上次获取验证码尚未超过限制的时间，显示对应等待时间计时
                        secondsToNextTime = secondsToNextTime < 0?0: secondsToNextTime;
                        countDownTimer = new ButtonCountDownTimer(getMsgButton,secondsToNextTime * 1000, 1000);
                        countDownTimer.start();
                        LogUtils.debug(TAG, "getMsg onCommonHandler code="+ result.getReplyCode());

                    }else{
                        // Any other code shows the server message as a short toast.
                        String msg = result.getMessage();
                        Toast.makeText(JDPhoneNumCheckMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                        LogUtils.debug(TAG, "getMsg onCommonHandler message"+msg + "  code="+ result.getReplyCode());
                    }
                    LogUtils.debug(TAG, "getMessageCode handleBetween0x7bAnd0x7e Message");
                }

                @Override
                protected void handleBetween0x77And0x7a(FailResult result) {
                    super.handleBetween0x77And0x7a(result);
                    // With no URL only the message is toasted. With a URL, confirming the upgrade
                    // dialog opens it through LoginWebLauncher.
                    String jsonUrl = result.getJumpResult().getUrl();
                    if(TextUtils .isEmpty(jsonUrl)){
                        String msg = result.getMessage();
                        Toast.makeText(JDPhoneNumCheckMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else{
                        //引导升级新版本，跳转到升级页面
                        try {
                            showActionDialog(result.getMessage(), "", "确定", "upgrade", result.getJumpResult().getUrl());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        LogUtils.debug(TAG, "getMessageCode handleBetween0x77And0x7a Message");
                    }
                }

                @Override
                protected void onSendMsg(FailResult result) {
                    super.onSendMsg(result);
                    //风控弹窗提示，引导到风控页面
                    String jumpUrl =  result.getJumpResult().getUrl();
                    String tokenR = result.getJumpResult().getToken() ;
                    // Both the URL and the token are needed to build the page address with
                    // buildLoginUrl; if either is empty the message is only toasted.
                    if(!TextUtils.isEmpty(jumpUrl)&& !TextUtils.isEmpty(tokenR)){
                         String uplUrl = LoginSdkManager.buildLoginUrl(jumpUrl, tokenR);
		                showActionDialog(result.getMessage(), "", "确定", "fengkong", uplUrl);
                        LogUtils.debug(TAG, "getMessageCode onSendMsg Message");
                    }else{
                        Toast.makeText(JDPhoneNumCheckMsgActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                protected void onSendMsgWithoutDialog(FailResult result) {
                    super.onSendMsgWithoutDialog(result);
                    String jumpUrl =  result.getJumpResult().getUrl();
                    String token =  result.getJumpResult().getToken() ;
                    if(!TextUtils.isEmpty(jumpUrl)&&!TextUtils.isEmpty(token)) {
                        String url = LoginSdkManager.buildLoginUrl(jumpUrl,token);
                        if (!TextUtils.isEmpty(url)) {
                        }
                        LogUtils.debug(TAG, "getMessageCode onSendMsgWithoutDialog Message");
                    }else {
                        Toast.makeText(JDPhoneNumCheckMsgActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }



            }) {

                @Override
                public void onSuccess(SuccessResult result) {
                    // A null result leaves 0, so the countdown starts with a zero duration and
                    // waitSeconds becomes 0.
                    int secondsToNextTime = 0;
                    if (result != null){
                        secondsToNextTime = result.getIntVal();
                    }
                    LogUtils.debug(TAG, "sendMsgCodeForPhoneNumLogin4JD onSuccess countryCode = " + countryCode);
                    LogUtils.debug(TAG, "getMsg success");
                    // Recording the send time and granted interval lets onCommonHandler compute
                    // the remaining wait if the server later refuses an early resend.
                    lastSendTimeMillis = System.currentTimeMillis();
                    waitSeconds = secondsToNextTime;
                    countDownTimer = new ButtonCountDownTimer(getMsgButton,secondsToNextTime * 1000, 1000);
                    countDownTimer.start();
                }

                @Override
                public void onError(ErrorResult error) {
                    String errorMsg = "";
                    if (error.getErrorMsg()!=null){
                        errorMsg = error.getErrorMsg();
                    }
                    LogUtils.debug(TAG, "getMsg onError message"+errorMsg+"  code="+ error.getErrorCode());
                    // A null error message is shown as an empty toast.
                    Toast.makeText(JDPhoneNumCheckMsgActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFail(FailResult result) {
                }

                @Override
                public void beforeHandleResult() {
                    // Undoes setLoadingState(true, 0); index 1 only labels the log line.
                    setLoadingState(false, 1);
                    LogUtils.debug(TAG, "getMessageCode beforeHandleResult Message");
                }
            });
        }
    }

    /**
     * Submits the typed code with phoneNum and countryCode; an empty code is rejected locally with
     * a toast and no request. Success, error and plain failure go to the OnLoginCallback
     * overrides, and grouped failures go to the PhoneLoginFailProcessor.
     */
    private void checkMessageCode() {
        String code = codeInput.getContent();
        if (TextUtils.isEmpty(code)) {
            AppToastUtils.showToastMessage("短信验证码不能为空");
        } else {
            setLoadingState(true, 2);
            loginHelper.checkMsgCodeForPhoneNumLogin4JD(phoneNum, code, countryCode,  new OnLoginCallback(new PhoneLoginFailProcessor() {
                @Override
                protected void accountNotExist(FailResult result) {
                    super.accountNotExist(result);
                    // Confirming the regist action calls checkMessageCode again with whatever code
                    // is in the input at that moment.
                    showActionDialog(result.getMessage(), "去注册", "确定", "regist", "");
                }

                @Override
                protected void handleBetween0x7bAnd0x7e(FailResult result) {
                    super.handleBetween0x7bAnd0x7e(result);
                    LogUtils.debug(TAG, "getMessageCode handleBetween0x7bAnd0x7e Message");
                    showSimpleDialog(result.getMessage(), "确定");
                }

                @Override
                protected void handle0xb4(FailResult result) {
                    super.handle0xb4(result);
                    String msg = result.getMessage();
                    LogUtils.debug(TAG, "getMsg handle0xb4 message"+msg + "  code="+ result.getReplyCode());
                    showActionDialog(msg, "密码登录", "确定", "toLogin", "");
                }

                @Override
                protected void handle0x73(FailResult result) {
                    super.handle0x73(result);
                    // This failure group leaves for the history screen. A plain failure with reply
                    // code 115 in onFail does the same.
                    openHistory(phoneNum);
                }

                @Override
                protected void onCommonHandler(FailResult result) {
                    super.onCommonHandler(result);
                    //显示错误码的显示信息
                    AppToastUtils.showToastMessage(result.getMessage());
                }

                @Override
                protected void handleBetween0x77And0x7a(FailResult result) {
                    super.handleBetween0x77And0x7a(result);
                    LogUtils.debug(TAG, "getMessageCode handleBetween0x77And0x7a Message");
                    String jsonUrl = result.getJumpResult().getUrl();
                    if (TextUtils.isEmpty(jsonUrl)) {
                        //根据响应结果显示错误信息
                        AppToastUtils.showToastMessage(result.getMessage());

                    } else {
                        //引导升级新版本，跳转到升级页面
                        try {
                            showActionDialog(result.getMessage(), "", "确定", "upgrade", result.getJumpResult().getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onSendMsg(FailResult result) {
                    super.onSendMsg(result);
                    LogUtils.debug(TAG, "getMessageCode onSendMsg Message");
                    //风控弹窗提示的处理
                    String jumpUrl =  result.getJumpResult().getUrl();
                    String token =  result.getJumpResult().getToken();
                    // The jump URL and the token must both be non-empty. The built URL is opened
                    // only after the user confirms the fengkong dialog.
                    if(!TextUtils.isEmpty(jumpUrl)&&!TextUtils.isEmpty(token)) {
                        String uplUrl = LoginSdkManager.buildLoginUrl(jumpUrl,token );
                        showActionDialog(result.getMessage(), "", "确定", "fengkong", uplUrl);
                    }else {
                        AppToastUtils.showToastMessage(result.getMessage());
                    }
                }

                @Override
                protected void onSendMsgWithoutDialog(FailResult result) {
                    super.onSendMsgWithoutDialog(result);
                    LogUtils.debug(TAG, "getMessageCode onSendMsgWithoutDialog Message");
                    //跳转风控界面，无弹框显示
                    String jumpUrl =  result.getJumpResult().getUrl();
                    String token =  result.getJumpResult().getToken();
                    // Unlike onSendMsg, the built URL opens directly with no dialog, provided
                    // buildLoginUrl returns a non-empty string.
                    if(!TextUtils.isEmpty(jumpUrl)&&!TextUtils.isEmpty(token)) {
                        String url = LoginSdkManager.buildLoginUrl(jumpUrl,token);
                        if (!TextUtils.isEmpty(url)) {
                            LoginWebLauncher.openUrl(JDPhoneNumCheckMsgActivity.this, url);
                        }
                    }else {
                        AppToastUtils.showToastMessage(result.getMessage());
                    }
                }


            }) {

                @Override
                public void onSuccess() {

                    AppToastUtils.showToastMessage("已登录成功");
                    // Binds the push client id to the login pin before onLoginSuccess broadcasts
                    // and finishes the activity.
                    MixPushManager.bindClientId(JDPhoneNumCheckMsgActivity.this, loginHelper.getPin());
                    LogUtils.debug(TAG, "验证码登录成功");
                    onLoginSuccess();
                }

                @Override
                public void onError(ErrorResult error) {

                    AppToastUtils.showToastMessage(""+error);
                }

                @Override
                public void onFail(FailResult failure) {
                    // Reply code 115 goes to the history screen; any other failure is toasted.
                    // Concatenating with an empty string turns a null message into the text null.
                    if(null != failure && 115 == failure.getReplyCode()){
                    	openHistory(phoneNum);
                    }else{
                    	AppToastUtils.showToastMessage(""+failure.getMessage());
                	}
                }

                @Override
                public void beforeHandleResult() {
                    // Undoes setLoadingState(true, 2); index 3 only labels the log line.
                    setLoadingState(false, 3);
                }


            });
        }
    }

    /**
     * Forwards the phone number and the normalized country code, then finishes, so Back from the
     * history screen does not return here.
     */
    private void openHistory(String phoneNum) {
        Intent intent = new Intent(this, JDPhoneNumCheckHistoryActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("countryCode", countryCode);
        startActivity(intent);
        finish();
    }

    /**
     * While loading, both buttons are disabled so a second send or check cannot start before the
     * first callback arrives; index is used only in the log line.
     */
    private void setLoadingState(boolean isloading, int index) {
        LogUtils.debug(TAG, "index: " + index);
        if (isloading) {
            getMsgButton.setEnabled(false);
            loginButton.setEnabled(false);

            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            getMsgButton.setEnabled(true);
            loginButton.setEnabled(true);
        }

    }

    /**
     * Reached only from the successful code check: sends the login-success broadcast through
     * LoginSdkManager, then closes this screen.
     */
    private void onLoginSuccess() {

        LoginSdkManager.sendLoginSuccessBroadcast();
        finish();
    }

    /**
     * With CLEAR_TOP, if a LoginActivity instance already exists in the task, the activities above
     * it are removed. This screen is also finished explicitly afterwards.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Two-button dialog shared by the action prompts: cancel only dismisses, while confirm runs
     * the branch matching action and then dismisses. msg is the body and title the heading; url is
     * read only by the upgrade and fengkong branches. An action matching no branch, such as an
     * empty string, just closes the dialog.
     */
    private void showActionDialog(CharSequence msg, String title, String confirmText, final String action, final String url) {
        final JDDialog dialog = JDDialogFactory.getInstance().createJdDialogWithStyle6(this,
                title, msg, "取消", confirmText);
        dialog.setOnLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("toLogin".equals(action)) {
                    goToLogin();
                } else if ("upgrade".equals(action)) {
                    LoginWebLauncher.openUrl(JDPhoneNumCheckMsgActivity.this, url);
                } else if ("fengkong".equals(action)) {
                    LoginWebLauncher.openUrl(JDPhoneNumCheckMsgActivity.this,url);
                } else if ("regist".equals(action)) {
                    // Reruns the code check with the current input text.
                    checkMessageCode();
                } else if ("back".equals(action)) {
                    JDPhoneNumCheckMsgActivity.this.finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Wraps msg in a TextView with LinkMovementMethod, which makes the ClickableSpans from
     * buildRegisterTip respond to taps. Confirming proceeds to checkMessageCode, the same path a
     * registered number takes.
     */
    private void showLoginDialog(CharSequence msg, String title, String confirmText){

        TextView tv = new TextView(this);
        tv.setText(msg);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        final JDDialog dialog = JDDialogFactory.getInstance().createJdDialogWithStyle9(this,
                title, "", tv, "取消", confirmText);
        dialog.setOnLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkMessageCode();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This is a one-button dialog.
     */
    private void showSimpleDialog(String message, String buttonText) {
        JDDialogFactory.getInstance().createJdDialogWithStyle1(this, message, buttonText).show();
    }

    /**
     * Click target for the agreement span built in buildRegisterTip; policyListener below plays
     * the same role for the policy span.
     */
    private View.OnClickListener agreementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("onClick", "Agreement");
            showAgreement();
        }
    };

    private View.OnClickListener policyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("onClick", "Policy");
            showPolicy();
        }
    };


    /**
     * Both link strings must occur inside the tip text; otherwise indexOf returns -1 and setSpan
     * rejects the negative start. Only the first occurrence is linked: agreement found at 10 with
     * length 6 covers characters 10 to 15. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
     * edge out of the span.
     */
    private SpannableString buildRegisterTip() {
        String all = getString(R.string.phone_login_register_tip);
        String agreement = getString(R.string.phone_login_register_agreement);
        String policy = getString(R.string.phone_login_register_policy);

        SpannableString spannableString = new SpannableString(all);

        spannableString.setSpan(new ColorClickableSpan(agreementListener, R.color.cc_4A90E2, false, false), all.indexOf(agreement),
                all.indexOf(agreement) + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ColorClickableSpan(policyListener, R.color.cc_4A90E2, false, false), all.indexOf(policy), all.indexOf(policy) + policy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * An inner, non-static class, so updateDrawState can call the activity's getResources(). color
     * holds a color resource id, and -1 keeps the paint's current color.
     */
    class ColorClickableSpan extends ClickableSpan {
        private final View.OnClickListener listener;
        private int color;
        private boolean underline = false;
        private boolean fakeBold = false;

        public ColorClickableSpan(View.OnClickListener l, int color, boolean underline, boolean fakeBold) {
            listener = l;
            this.color = color;
            this.underline = underline;
            this.fakeBold = fakeBold;
        }

        @Override
        public void onClick(View widget) {
            // A null listener leaves the span inert on tap while it still draws in its style.
            if (listener != null)
                listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Any value other than -1 is resolved as a resource id, e.g. R.color.cc_4A90E2 as
            // passed by buildRegisterTip.
            if (-1 != color) {
                textPaint.setColor(getResources().getColor(color));
            }
            textPaint.setUnderlineText(underline);
            textPaint.setFakeBoldText(fakeBold);
        }
    }

    /**
     * 展示协议
     */
    private void showAgreement() {
        LoginWebLauncher.openAgreement(JDPhoneNumCheckMsgActivity.this);
    }

    /**
     * 展示隐私权政策
     */
    private void showPolicy() {
        LoginWebLauncher.openPrivacyPolicy(JDPhoneNumCheckMsgActivity.this);
    }

	/**
	 * Back is consumed by returning true, so the system does not finish the activity; the confirm
	 * dialog with action back decides instead. Every other key goes to the base class.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	showActionDialog("", "点击“返回”将中断操作，确定返回？", "确定", "back", "");
                returnValue = true;
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }
}
