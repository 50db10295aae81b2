/*
 * Lets a user who arrives with a phone number in the "phoneNum" intent extra choose a password and
 * send both to the login SDK, then closes the screen once the SDK reports success. onCreate sets
 * the layout and reads the number, then looks up the views and attaches the back and submit
 * handlers. submitPassword checks the input locally and disables the button while the request
 * runs. The SDK callback re-enables the button when a reply arrives, then shows a toast, a notice
 * dialog or an action dialog that can open a web page, depending on the reply.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.R;
import com.jd.push.LoginWebLauncher;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

/**
 * Views are looked up once in initViews; phoneNum is read once in onCreate and passed unchanged to
 * every SDK call.
 */
public class PhoneNumLoginSetPwdActivity extends Activity {

    private TextView titleTextView;
    private ImageView backImageView;
    private Button setPwdButton;
    private ProgressBar progressBar;
    private EditText passwordEditText;
    /**
     * getStringExtra returns null when the extra is absent, and that null would be sent to the SDK
     * as the number.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this call has to come
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this, R.layout.phonenum_login_setpwd);
        phoneNum = this.getIntent().getStringExtra("phoneNum");
        // initViews must run before bindListeners, because the listeners are attached to the views
        // it stores. An exception here is only printed, so the screen stays open and its buttons
        // do nothing.
        try {
            initViews();
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.titlename);
        backImageView = (ImageView) findViewById(R.id.top1btn1);
        titleTextView.setText("短信验证码登录");
        passwordEditText = (EditText) findViewById(R.id.pwd);
        setPwdButton = (Button) findViewById(R.id.phonenum_login_setPwd);
        progressBar = (ProgressBar) findViewById(R.id.phoneLoginpBar_setPwd);
    }

    private void bindListeners() {
        // The back icon does not close the screen directly. The screen closes only when the user
        // confirms in the exit dialog.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(PhoneNumLoginSetPwdActivity.this, "点击“返回”将中断操作，确定返回？");
            }
        });

        setPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    private void submitPassword() {
        String password = passwordEditText.getText().toString();
        // An empty field returns without any message and without changing the loading state.
        if (TextUtils.isEmpty(password)) {
            return;
        }

        // Six characters is the minimum, so "12345" is rejected and "123456" is accepted. The
        // rejection notice only closes itself, so the user can try again.
        if (password.length() >= 6) {
        } else {
            showNoticeDialog("密码不能小于六位数", "确定");
            return;
        }

        // The button is disabled and the spinner shown before the request, so repeated taps cannot
        // send a second request. beforeHandleResult undoes this when a reply arrives.
        setLoadingState(true);

        // The fail processor's overrides each call super first, so the SDK's own handling runs
        // before this screen adds its toast or dialog.
        LoginSdkManager.getLoginHelper().setPasswordForPhoneNumLogin(
                phoneNum, password, "",
                new OnCommonCallback(new PhoneLoginFailProcessor() {
                    @Override
                    protected void handle0xb4(FailResult result) {
                        super.handle0xb4(result);
                        result.getMessage();
                    }

                    @Override
                    protected void onCommonHandler(FailResult result) {
                        super.onCommonHandler(result);
                        result.getMessage();
                    }

                    @Override
                    protected void accountNotExist(FailResult result) {
                        super.accountNotExist(result);
                        result.getMessage();
                    }

                    @Override
                    protected void handleBetween0x7bAnd0x7e(FailResult result) {
                        super.handleBetween0x7bAnd0x7e(result);
                        showNoticeDialog(result.getMessage(), "确定");
                    }

                    @Override
                    protected void handleBetween0x77And0x7a(FailResult result) {
                        super.handleBetween0x77And0x7a(result);
                        // If the reply has no URL, only a toast is shown. Otherwise an "upgrade"
                        // action dialog opens that URL when the user confirms.
                        if(TextUtils.isEmpty(result.getJumpResult().getUrl())){
                            Toast.makeText(PhoneNumLoginSetPwdActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                        }else{
                            showActionDialog(result.getMessage(), "", "确定", "upgrade", result.getJumpResult().getUrl());
                        }

                    }

                    @Override
                    protected void onSendMsg(FailResult result) {
                        super.onSendMsg(result);
                        // A URL and a token are both required. buildLoginUrl combines them, and if
                        // either is missing the screen falls back to a toast.
                        if(TextUtils.isEmpty(result.getJumpResult().getUrl()) || TextUtils.isEmpty(result.getJumpResult().getToken())){
                            Toast.makeText(PhoneNumLoginSetPwdActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                        }else{
                            String loginUrl = LoginSdkManager.buildLoginUrl(result.getJumpResult().getUrl(),
                                    result.getJumpResult().getToken());
                            showActionDialog(result.getMessage(), "", "确定", "fengkong", loginUrl);
                        }

                    }
                }) {
                    // Without this reset the button would stay disabled after a failure, and the
                    // user could not resubmit.
                    @Override
                    public void beforeHandleResult() {
                        // 设置密码返回，需要停止进度条
                        setLoadingState(false);
                    }

                    @Override
                    public void onSuccess() {
                        Toast.makeText(PhoneNumLoginSetPwdActivity.this, "已登录成功", Toast.LENGTH_LONG).show();
                        onPasswordSetSuccess();
                    }

                    @Override
                    public void onError(ErrorResult result) {
                        // A null message becomes an empty string, so the toast shows blank text
                        // instead of receiving null.
                        String errorMsg = "";
                        if (result.getErrorMsg() != null) {
                            errorMsg = result.getErrorMsg();
                        }
                        Toast.makeText(PhoneNumLoginSetPwdActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFail(FailResult result) {
                        Toast.makeText(PhoneNumLoginSetPwdActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * No result is set, so a caller that used startActivityForResult gets RESULT_CANCELED.
     */
    private void onPasswordSetSuccess() {
        finish();
    }

    /**
     * 显示退出的对话框
     */
    private void showExitDialog(final Context c, String message) {
        // The only caller passes this activity as the context.
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("设置密码");
        builder.setMessage(message);
        // This is the dialog's only button. Dismissing the dialog with back or an outside tap
        // leaves the screen open.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming always ends the activity.
                finish();
            }
        });
        builder.show();
    }

    /**
     * type chooses what confirm does: "upgrade" and "fengkong" both open url, "back" finishes the
     * screen, and any other value only dismisses. Both callers pass an empty title. Cancel always
     * only dismisses.
     */
    private void showActionDialog(String message, String title, String txtOk, final String type, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(txtOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("upgrade".equals(type)) {
                    LoginWebLauncher.openUrl(PhoneNumLoginSetPwdActivity.this, url);
                } else if ("fengkong".equals(type)) {
                   LoginWebLauncher.openUrl(PhoneNumLoginSetPwdActivity.this, url);
                }
                else if ("back".equals(type)) {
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

    /**
     * A single-button dialog that only closes itself. It is used for the short-password notice and
     * for one range of SDK failures.
     */
    private void showNoticeDialog(String message, String txtOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(txtOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The button and the spinner are always switched together in opposite states, so the user can
     * never submit while the spinner shows.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            setPwdButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            setPwdButton.setEnabled(true);
        }
    }
}
