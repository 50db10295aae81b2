/*
 * Runs the step where a user signing in by phone must confirm a past delivery recipient before
 * login completes. onCreate reads phoneNum and countryCode from the intent, builds the views and
 * binds the buttons; the login button sends both, with the typed entry, to the login helper's
 * checkHistory4JDPhoneNumLoginNew. Success binds push to the user's pin, broadcasts login success
 * and closes. Failures go through the PhoneLoginFailProcessor built in InnerOnCommonCallback,
 * which answers each result kind with a toast, a page or a dialog, and showActionDialog turns an
 * action string into what its confirm button does.
 */
package com.jd.wjloginclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.LogUtils;
import com.jd.push.LoginSdkManager;
import com.jd.push.LoginWebLauncher;
import com.jd.push.AppToastUtils;
import com.jd.push.lib.MixPushManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

/**
 * 手机快捷登录-核实收货人页面
 */

public class JDPhoneNumCheckHistoryActivity extends BaseActivity {
    /**
     * Holds the user's answer to the history check; its content is what submitHistoryCheck sends,
     * while phoneNum stays the number from the intent.
     */
    private EditCancelView phoneNumInput; // 名字输入
    private Button loginButton;
    private ProgressBar progressBar;
    private WJLoginHelper loginHelper;
    private TextView titleView;
    private ImageView backButton;
    private String phoneNum;
    private final String logTag = "HistoryActivity";
    /**
     * The initial value is always replaced in onCreate by the intent's countryCode extra.
     */
    private String countryCode = "86";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.JDPhoneNumCheckHistoryActivity");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this, R.layout.phonenum_login_checkhistory);
        phoneNum = getIntent().getStringExtra("phoneNum");
        countryCode = getIntent().getStringExtra("countryCode");
        // initViews must run before bindListeners, which attaches listeners to the views it finds;
        // sharing one try means a failure in initViews also skips fetching the helper and binding.
        try {
            initViews();
            loginHelper = LoginSdkManager.getLoginHelper();
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
    }

    private void initViews () {
        phoneNumInput = (EditCancelView) findViewById(R.id.phonenum);
        loginButton = (Button) findViewById(R.id.phonenum_login);
        progressBar = (ProgressBar) findViewById(R.id.phoneLoginpBar);
        titleView = (TextView) findViewById(R.id.titlename);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView.setText("手机号快捷登录");

        phoneNumInput.setEditCancelCallBack(new EditCancelView.EditCancelCallback() {
            @Override
            public void onTextChange (String text) {
            }

            // Both branches leave the button enabled and only switch its text colour and
            // background, so an empty entry is still caught in submitHistoryCheck.
            @Override
            public void onTextAfterChange (String text) {
                //输入为空时登录按钮呈现待输入样式，否则呈现可输入样式
                if (phoneNumInput.getContent().length() > 0) {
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
            public void onClearClick () {

            }
        });
    }

    private void bindListeners () {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Leaving asks first; the "back" action finishes the activity only after the user
                // confirms.
                showActionDialog("点击“返回”将中断操作，确定返回？", "", "确定", "back", "");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                submitHistoryCheck();
            }
        });

    }

    private void submitHistoryCheck () {
        String inputPhoneNum = phoneNumInput.getContent();
        // Blank input stops here with a toast, and no request is made.
        if (TextUtils.isEmpty(inputPhoneNum)) {
            AppToastUtils.showToastMessage("历史收货人不能为空");
            return;
        }
        // Disabling the button while the request runs keeps a second tap from sending another
        // check; only beforeHandleResult turns it back on.
        showLoading(true);
        LoginSdkManager.getLoginHelper().checkHistory4JDPhoneNumLoginNew(phoneNum, countryCode, inputPhoneNum, new InnerOnCommonCallback() {
            @Override
            public void onSuccess () {
                AppToastUtils.showToastMessage("已登录成功");
                LogUtils.debug(logTag,"历史收货人登录成功");
                // Uses the helper stored in onCreate to read the pin now that login has succeeded,
                // then binds the push client to it.
                MixPushManager.bindClientId(JDPhoneNumCheckHistoryActivity.this, loginHelper.getPin());
                finishAfterLogin();
            }

            @Override
            public void onError (ErrorResult errorResult) {
                AppToastUtils.showToastMessage("" + (errorResult.getErrorMsg() != null ? errorResult.getErrorMsg() : ""));
            }

            // Left empty: fail results are dealt with by the processor that InnerOnCommonCallback
            // passes to its superclass.
            @Override
            public void onFail (FailResult failResult) {
            }

            // This is the only place showLoading(false) is called, so the spinner and disabled
            // button clear only through this callback.
            @Override
            public void beforeHandleResult () {
                showLoading(false);
            }

        });
    }

    /**
     * Sends the number received from the intent, not the typed entry, to the set-password screen.
     */
    private void openSetPasswordPage (String phoneNumber) {
        Intent intent = new Intent(this, PhoneNumLoginSetPwdActivity.class);
        intent.putExtra("phoneNum", phoneNumber);
        startActivity(intent);
    }

    /**
     * 点击手机快捷登录时的loading
     */
    private void showLoading (boolean isShow) {
        if (isShow) {
            loginButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            loginButton.setEnabled(true);
        }

    }

    private void finishAfterLogin () {
        LoginSdkManager.sendLoginSuccessBroadcast();
        this.finish();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the confirm
        // dialog's "back" action; here the text is the dialog title with an empty message, the
        // reverse of the title-bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showActionDialog("", "点击返回将中断操作，确定返回？", "确定", "back", "");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Non-static so its fail handlers can reach the activity's dialogs and fields; every override
     * calls super first and then adds its own response.
     */
    private abstract class InnerOnCommonCallback extends OnCommonCallback {
        public InnerOnCommonCallback() {
            super(new PhoneLoginFailProcessor() {

                // Shows the server message in a dialog titled for password login; confirming runs
                // goToLogin.
                @Override
                protected void handle0xb4 (FailResult result) {
                    super.handle0xb4(result);
                    String message = result.getMessage();
                    LogUtils.debug(logTag, "getMsg handle0xb4 message" + message + "  code=" + (int) result.getReplyCode());
                    showActionDialog(message, "密码登录", "确定", "toLogin", "");
                }

                @Override
                protected void onCommonHandler (FailResult result) {
                    super.onCommonHandler(result);
                    AppToastUtils.showToastMessage(result.getMessage());
                }

                // Opens the set-password screen for the intent's phone number, with no dialog.
                @Override
                protected void handle0x73 (FailResult result) {
                    super.handle0x73(result);
                    openSetPasswordPage(phoneNum);
                }

                // Confirming the dialog opens registration without finishing this screen, so back
                // returns here.
                @Override
                protected void accountNotExist (FailResult result) {
                    super.accountNotExist(result);
                    //账户未注册，展示“确定”&“去注册”
                    showActionDialog(result.getMessage(), "去注册", "确定", "toRegist", "");
                }

                @Override
                protected void handleBetween0x7bAnd0x7e (FailResult result) {
                    super.handleBetween0x7bAnd0x7e(result);
                    LogUtils.debug(logTag, "getMessageCode handleBetween0x7bAnd0x7e Message");
                    showMessageDialog(result.getMessage(), "确定");
                }

                @Override
                protected void handleBetween0x77And0x7a (FailResult failResult) {
                    super.handleBetween0x77And0x7a(failResult);
                    LogUtils.debug(logTag, "getMessageCode handleBetween0x77And0x7a Message");
                    // The jump URL decides the response: none gives a toast, otherwise a dialog
                    // whose confirm opens the URL through the "upgrade" action.
                    if (TextUtils.isEmpty(failResult.getJumpResult().getUrl())) {
                        AppToastUtils.showToastMessage(failResult.getMessage());
                    } else {
                        //0x77-0x7a 失败，展示提示，点击确定后跳转到url
                        try {
                            showActionDialog(failResult.getMessage(), "", "确定", "upgrade", failResult.getJumpResult().getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onSendMsg (FailResult result) {
                    super.onSendMsg(result);
                    LogUtils.debug(logTag, "getMessageCode onSendMsg Message");
                    // Both URL and token are needed to build the login URL; if either is empty,
                    // only the message is toasted.
                    if (TextUtils.isEmpty(result.getJumpResult().getUrl()) || TextUtils.isEmpty
                            (result.getJumpResult().getToken())) {
                        AppToastUtils.showToastMessage(result.getMessage());
                    } else {
                        //需要拼接url
                        String url = LoginSdkManager.buildLoginUrl(result.getJumpResult().getUrl(), result.getJumpResult().getToken());
                        // The built URL waits behind a dialog; confirming opens it through the
                        // "fengkong" action.
                        showActionDialog(result.getMessage(), "", "确定", "fengkong", url);
                    }
                }

                @Override
                protected void onSendMsgWithoutDialog(FailResult result) {
                    super.onSendMsgWithoutDialog(result);

                    LogUtils.debug(logTag, "getMessageCode onSendMsgWithoutDialog Message");
                    if (TextUtils.isEmpty(result.getJumpResult().getUrl()) || TextUtils.isEmpty
                            (result.getJumpResult().getToken())) {
                        AppToastUtils.showToastMessage(result.getMessage());
                    } else {
                        //需要拼接url
                        String url = LoginSdkManager.buildLoginUrl(result.getJumpResult().getUrl(), result.getJumpResult().getToken());
                        if (!TextUtils.isEmpty(url)) {
                            LoginWebLauncher.openUrl(JDPhoneNumCheckHistoryActivity.this, url);
                        }
                    }
                }
            });
        }
    }

    /**
     * 跳转到普通密码登录
     */
    private void goToLogin () {
        // Finishing after starting the login screen removes this one from the back stack.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 显示对话框
     *
     * @param message 对话框显示的消息
     * @param title   对话框标题
     * @param yes     确认按钮文本
     * @param action  点击“确定”响应动作
     * @param url     点击“确定”后打开的url
     */
    private void showActionDialog (CharSequence message, String title, String yes, final String action,
                                   final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Confirm runs the branch matching action and then always dismisses; an action with no
        // branch, such as an empty string, only dismisses.
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int whichButton) {
                // "upgrade" and "fengkong" behave alike, opening url in the web launcher;
                // "toLogin" and "back" also finish this screen, while "toRegist" keeps it.
                if ("toLogin".equals(action)) {
                    goToLogin();
                } else if ("upgrade".equals(action)) {
                    LoginWebLauncher.openUrl(JDPhoneNumCheckHistoryActivity.this, url);
                } else if ("fengkong".equals(action)) {
                    LoginWebLauncher.openUrl(JDPhoneNumCheckHistoryActivity.this, url);
                } else if ("toRegist".equals(action)) {
                    startActivity(new Intent(JDPhoneNumCheckHistoryActivity.this, RegistActivity.class));
                } else if ("back".equals(action)) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog, so the user stays on this screen with the current state.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 显示消息对话框
     *
     * @param message 对话框显示的消息
     * @param yes     确认按钮文本
     */
    private void showMessageDialog (String message, String yes) {
        // Plain notice with one button and no follow-up action, used by handleBetween0x7bAnd0x7e.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
