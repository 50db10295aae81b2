/*
 * Signs a user in with a phone number and an SMS code through the login SDK helper. Getting a code
 * is a chain of three steps. isNeedVerifyForPhoneNumLogin returns a session id, VerifyManager runs
 * a verification for it, and the resulting token goes with the number to
 * sendMsgCodeForPhoneNumLogin. Logging in sends the number and code to
 * checkMsgCodeForPhoneNumLogin, and a PhoneLoginFailProcessor sorts its failures into toasts, a
 * set-password screen or a dialog that opens a web page. setLoading disables both buttons while a
 * request runs, and the VerifyManager set up in onCreate is released in onDestroy.
 */
package com.jd.wjloginclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.push.LogUtils;
import com.jd.push.WebExtendedListener;
import com.jd.push.VerifyManager;
import com.jd.push.VerifyInfo;
import com.jd.push.LoginWebLauncher;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.SuccessResult;

public class PhoneNumLoginActivity extends BaseActivity {
    /**
     * Taken from LoginSdkManager in onCreate; every request on this screen goes through it.
     */
    private WJLoginHelper loginHelper;
    /**
     * Singleton obtained and initialised in onCreate, then released and nulled in onDestroy.
     */
    private VerifyManager verifyHelper;
    private EditText phoneNumInput;
    private EditText msgCodeInput;
    private Button getCodeButton;
    private Button loginButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.PhoneNumLoginActivity");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this, R.layout.phonenum_login);
        // bindListeners runs last, so the buttons respond only once the helper and verifier exist.
        // If an earlier step throws, the exception is only printed and the buttons stay inert.
        try {
            initViews();
            loginHelper = LoginSdkManager.getLoginHelper();
            verifyHelper = VerifyManager.getInstance();
            // Runs before any verify call can be triggered, since listeners are bound afterwards.
            verifyHelper.init(true);
            bindListeners();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        phoneNumInput = (EditText) findViewById(R.id.phonenum);
        msgCodeInput = (EditText) findViewById(R.id.msgCode);
        getCodeButton = (Button) findViewById(R.id.get);
        loginButton = (Button) findViewById(R.id.phonenum_login);
        progressBar = (ProgressBar) findViewById(R.id.phoneLoginpBar);
    }

    private void bindListeners() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClick();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
    }

    /**
     * The number is not checked here; format validation happens only in sendMsgCode, after
     * verification has passed.
     */
    private void onGetCodeClick() {
        final String phoneNum = phoneNumInput.getText().toString();
        // 判断是否需要先展示滑动验证的弹窗
        loginHelper.isNeedVerifyForPhoneNumLogin(phoneNum, "", new OnDataCallback() {
            @Override
            public void onSuccess(Object result) {
                // The string value of the result is the session id that the verification step
                // needs.
                SuccessResult successResult = (SuccessResult) result;
                handleSuccess(successResult);
            }

            public void handleSuccess(SuccessResult result) {
                final String sessionId = result.getStrVal();
                startVerify(sessionId);
            }

            @Override
            public void onError(ErrorResult errorResult) {
                Toast.makeText(PhoneNumLoginActivity.this, errorResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {
                Toast.makeText(PhoneNumLoginActivity.this, failResult.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void startVerify(final String sessionId) {
        // 添加scene场景
        verifyHelper.verify(sessionId, PhoneNumLoginActivity.this, "aaaa", new WebExtendedListener() {
            @Override
            public void showButton(int i) {
                LogUtils.debug("testtest", "showButton");
            }

            @Override
            public void invalidSessionId() {
                // After an invalid session or a failed verification, nothing is retried; the user
                // has to tap the get-code button again.
                LogUtils.debug("testtest", "invalidSessiongId");

            }

            @Override
            public void onExtended() {
                LogUtils.debug("testtest", "onSSLError");

            }

            @Override
            public void onSuccess(VerifyInfo verifyInfo) {
                LogUtils.debug("testtest", verifyInfo.getVerifyToken());
                // The verify token becomes the sig argument of the SMS request, paired with the
                // same session id.
                sendMsgCode(sessionId, verifyInfo.getVerifyToken());
            }

            @Override
            public void onFail(String s) {
                LogUtils.debug("testtest", "onFail");
            }
        }, null);
    }


    private void sendMsgCode(String sessionId, String sig) {
        String phoneNum = phoneNumInput.getText().toString();
        // Accepts a non-empty number that starts with "1" and has 11 or 12 characters.
        // "13812345678" passes, while "23812345678" and "1381234567" get the format toast.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.startsWith("1") && phoneNum.length() >= 11 && phoneNum.length() <= 12) {
            // The buttons stay disabled until beforeHandleResult turns loading off.
            setLoading(true);
            loginHelper.sendMsgCodeForPhoneNumLogin(phoneNum, "", sessionId, sig, new OnDataCallback() {
                @Override
                public void onSuccess(Object result) {
                    SuccessResult successResult = (SuccessResult) result;
                    handleSuccess(successResult);
                }

                @Override
                public void beforeHandleResult() {
                    setLoading(false);
                }

                public void handleSuccess(SuccessResult result) {
                    // The integer value of the result is shown as the countdown in the success
                    // toast.
                    int vtime = result.getIntVal();
                    Toast.makeText(PhoneNumLoginActivity.this, "获取验证码成功，到计时时间：" + vtime, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(ErrorResult errorResult) {
                    // The whole ErrorResult is concatenated into the text, so a null result shows
                    // as "null".
                    Toast.makeText(PhoneNumLoginActivity.this, errorResult + "", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFail(FailResult failResult) {
                    // Reply codes 0x17 and 0x1f read the integer value but, like every other code,
                    // end by showing the failure message.
                    if (failResult.getReplyCode() == 0x17) {
                        failResult.getIntVal();
                        Toast.makeText(PhoneNumLoginActivity.this, failResult.getMessage(), Toast.LENGTH_LONG).show();
                    } else if (failResult.getReplyCode() == 0x1f) {
                        failResult.getIntVal();
                        Toast.makeText(PhoneNumLoginActivity.this, failResult.getMessage(), Toast.LENGTH_LONG).show();
                    } else { // 其他返回值都认为请求错误，弹出错误信息。
                        Toast.makeText(PhoneNumLoginActivity.this, failResult.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void onLoginClick() {
        final String phoneNum = phoneNumInput.getText().toString();
        String msgCode = msgCodeInput.getText().toString();
        // Uses the same number rule as sendMsgCode, so both requests accept and reject the same
        // inputs.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.startsWith("1") && phoneNum.length() >= 11 && phoneNum.length() <= 12) {
            // An empty code stops before any request, so loading never starts.
            if (TextUtils.isEmpty(msgCode)) {
                Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_LONG).show();
                return;
            } else {
                setLoading(true);
                // The processor handles specific failure reply codes. Each override calls super
                // first and then adds this screen's behavior.
                loginHelper.checkMsgCodeForPhoneNumLogin(phoneNum, msgCode, "", new OnCommonCallback(new PhoneLoginFailProcessor() {

                    @Override
                    protected void handle0xb4(FailResult failResult) {
                        super.handle0xb4(failResult);
                        failResult.getMessage();
                    }

                    @Override
                    protected void onCommonHandler(FailResult failResult) {
                        super.onCommonHandler(failResult);
                        // Reply code 0x31 opens the set-password screen for this number instead of
                        // showing a toast.
                        if (failResult != null && 0x31 == failResult.getReplyCode()) {
                            gotoSetPassword(phoneNum);
                        } else {
                            Toast.makeText(PhoneNumLoginActivity.this, "" + failResult.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    protected void accountNotExist(FailResult failResult) {
                        super.accountNotExist(failResult);
                        failResult.getMessage();
                    }

                    @Override
                    protected void handleBetween0x7bAnd0x7e(FailResult failResult) {
                        super.handleBetween0x7bAnd0x7e(failResult);
                    }

                    @Override
                    protected void handleBetween0x77And0x7a(FailResult failResult) {
                        super.handleBetween0x77And0x7a(failResult);
                        // With a jump URL, an "upgrade" dialog offers to open it; without one,
                        // only the message is shown.
                        if (TextUtils.isEmpty(failResult.getJumpResult().getUrl())) {
                            Toast.makeText(PhoneNumLoginActivity.this, failResult.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            showDialog(failResult.getMessage(), "", "确定", "upgrade", failResult.getJumpResult().getUrl());
                        }
                    }

                    @Override
                    protected void onSendMsg(FailResult failResult) {
                        super.onSendMsg(failResult);
                        // Both a URL and a token are needed. LoginSdkManager.buildLoginUrl
                        // combines them, and a "fengkong" dialog offers to open the result.
                        if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                            Toast.makeText(PhoneNumLoginActivity.this, failResult.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            String loginurl = LoginSdkManager.buildLoginUrl(failResult.getJumpResult().getUrl(), failResult.getJumpResult().getToken());
                            showDialog(failResult.getMessage(), "", "确定", "fengkong", loginurl);
                        }
                    }
                }) {

                    @Override
                    public void beforeHandleResult() {
                        setLoading(false);
                    }

                    @Override
                    public void onSuccess() {
                        Toast.makeText(PhoneNumLoginActivity.this, "已登录成功", Toast.LENGTH_LONG).show();
                        onLoginSuccess();
                    }

                    @Override
                    public void onError(ErrorResult errorResult) {
                        String errorResultStr;
                        // A null message gives an empty toast text.
                        if (errorResult.getErrorMsg() != null) {
                            errorResultStr = errorResult.getErrorMsg();
                        } else {
                            errorResultStr = "";
                        }
                        Toast.makeText(PhoneNumLoginActivity.this, errorResultStr, Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFail(FailResult failResult) {

                        Toast.makeText(PhoneNumLoginActivity.this, failResult.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The number is passed under the "phoneNum" extra, and this screen stays open underneath.
     */
    private void gotoSetPassword(String phoneNum) {
        Intent intent = new Intent(PhoneNumLoginActivity.this, PhoneNumLoginSetPwdActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        PhoneNumLoginActivity.this.startActivity(intent);
    }


    /**
     * Disabling both buttons keeps a second code or login request from starting while one is
     * pending.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            getCodeButton.setEnabled(false);
            loginButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            getCodeButton.setEnabled(true);
            loginButton.setEnabled(true);
        }
    }

    /**
     * Announces the login with a broadcast and closes, without navigating anywhere else.
     */
    private void onLoginSuccess() {
        LoginSdkManager.sendLoginSuccessBroadcast();
        finish();
    }


    /**
     * type selects the positive-button action: "upgrade" and "fengkong" open url through
     * LoginWebLauncher, "regist" reruns onLoginClick, and "back" finishes. Any other type, and the
     * negative button, only dismiss.
     */
    private void showDialog(CharSequence message, String title, String button, final String type, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("upgrade".equals(type)) {
                    LoginWebLauncher.openUrl(PhoneNumLoginActivity.this, url);
                } else if ("fengkong".equals(type)) {
                    LoginWebLauncher.openUrl(PhoneNumLoginActivity.this, url);
                } else if ("regist".equals(type)) {
                    onLoginClick();
                } else if ("back".equals(type)) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The verifier is released once; the null check covers an onCreate that failed before it
        // was obtained.
        if (verifyHelper != null) {
            verifyHelper.release();
            verifyHelper = null;
        }

    }
}
