/*
 * Runs the first step of phone-number registration: the user enters a number and country code,
 * passes a server captcha or slider check, confirms, and is then sent to InputMessageCodeActivity
 * or, on code 22, to HasBindActivity or an unbind prompt. A Next click runs checkPhoneInput, then
 * requestCaptcha; this leads to checkSlide either directly or through VerifyHelper and
 * verifyCallback. After checkSlide, showUnbindDialog calls requestMessageCode or unbindPhone. The
 * static phoneNum, countryCode and sessionId are set early in this chain and read by the later
 * callbacks. setLoading brackets each server call by disabling Next while a request is pending.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.CountryModel;
import com.jd.push.LogUtils;
import com.jd.push.AppToastUtils;
import com.jd.push.VerifyHelper;
import com.jd.push.VerifyResult;
import com.jd.push.WebExtendedListener;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.wjloginclient.view.LoginCommonDialog;
import com.jd.wjloginclient.view.RegistLayerView;
import com.jd.wjloginclient.view.RegistLayerViewFactory;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.SuccessResult;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    /**
     * Static, so one value is shared by every instance of this screen. It is set only in
     * checkPhoneInput and then read by the server calls, the intents and the dialogs.
     */
    private static String phoneNum;
    private EditCancelView phoneEditText;
    private ProgressBar progressBar;
    private Button  nextButton;
    private TextView titleName;//标题
    private ImageView  backButton;//退出注册页面按钮
    private TextView countryText;//国际选区号文本框
    private String tag = RegistActivity.class.getSimpleName();
    private LoginCommonDialog layerDialog;
    private RegistLayerView layerView;
    private boolean isBusy = false;
    /**
     * Sent to the SDK without a plus sign; the "+" is added only for display. It is replaced when
     * a country is picked.
     */
    private String countryCode = "86";

    /**
     * Filled from the captcha failure result and read back by verifyCallback, because the
     * verifier's success callback carries only the validate string.
     */
    private String sessionId;
    private WJLoginHelper loginHelper;
    private VerifyHelper verifyHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.RegistActivity");
        super.onCreate(savedInstanceState);
        // Must run before the content view is set, since Android rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this,R.layout.regist);
        // The layer dialog can use clickListener here because field initializers run before
        // onCreate. initViews must precede initListeners, which attaches the listener to the views
        // found there.
        initLayer();
        initHelpers();
        initViews();
        initListeners();

    }

    private void initHelpers() {
        loginHelper = LoginSdkManager.getLoginHelper();
        verifyHelper = VerifyHelper.getInstance();
        // The verifier is run transparent and without its own loading indicator, so only this
        // screen's progress bar shows work in progress.
        verifyHelper.setDebugMode(false);
        verifyHelper.setTransparent(true);
        verifyHelper.setShowLoading(false);

    }

    private void initViews(){
        titleName = (TextView) findViewById(R.id.titlename);
        backButton = (ImageView) findViewById(R.id.title_back);
        nextButton = (Button) findViewById(R.id.btn_next);
        phoneEditText = (EditCancelView) findViewById(R.id.regist_editText1);
        progressBar = (ProgressBar)findViewById(R.id.regist_progressBar);
        nextButton.setVisibility(View.VISIBLE);
        countryText = (TextView) findViewById(R.id.country_txt);
        countryText.setOnClickListener(clickListener);
        countryText.setText("+" + countryCode);
        findViewById(R.id.country_txt_image).setOnClickListener(clickListener);
    }

    private void initListeners() {
        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }
    /**
     * The layer-dialog buttons are checked first and guarded for null, because layerView is
     * cleared after the dialog closes. The positive button only closes the dialog, while the
     * cancel button closes it and also leaves the screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (layerView != null && layerView.posButton != null && v == layerView.posButton) {
                if(layerDialog != null) {
                    layerDialog.dismiss();
                    // Clearing both references keeps later clicks from matching the old dialog
                    // buttons.
                    layerView = null;
                    layerDialog = null;
                }
            } else if (layerView != null && layerView.cancelButton != null && v == layerView.cancelButton) {
                if(layerDialog != null) {
                    layerDialog.dismiss();
                    layerView = null;
                    layerDialog = null;
                }
                finish();
            } else if (v == backButton) {
                finish();
            } else if (v == nextButton) {
                LogUtils.debug(tag,"ONCLICK");
                checkPhoneAndSend();
            } else if (v.getId() == R.id.country_txt || v.getId() == R.id.country_txt_image) {
                Intent intent = new Intent(RegistActivity.this, PickCountryActivity.class);
                // Request code 4097 must match the check in onActivityResult.
                startActivityForResult(intent, 4097);
            }

        }
    };

    /**
     * Closes any dialog already open, then asks the factory for a layer. If the factory returns
     * null, no dialog is shown and registration starts at once.
     */
    private void initLayer() {
        if(layerDialog != null) {
            layerDialog.dismiss();
            layerDialog = null;
        }
        layerView = RegistLayerViewFactory.getInstance().createRegistLayerView(this);
        if (layerView != null && layerDialog == null) {
            layerDialog = new LoginCommonDialog(this);
            layerDialog.setCustomView(layerView);
            layerView.cancelButton.setOnClickListener(clickListener);
            layerView.posButton.setOnClickListener(clickListener);
            layerDialog.show();
        }
    }

    /**
     * Asks for a captcha session of type 1. On success no verification is needed, so checkSlide
     * runs with empty strings and the loading state stays on. On failure, strVal holds the session
     * id that the slider verifier is started with.
     */
    private void requestCaptcha(){
        setLoading(true);
        loginHelper.getCaptchaSid(1,new OnCommonCallback() {
            @Override
            public void onSuccess() {
                checkSlide("", "");
            }

            @Override
            public void onError(ErrorResult errorResult) {
                setLoading(false);
                // Falls back to a fixed message when the SDK gives no error text.
                AppToastUtils.showToastMessage(errorResult.getErrorMsg()!=null?errorResult.getErrorMsg():"矮油，程序出错了！");
            }

            @Override
            public void onFail(FailResult failResult) {
                setLoading(false);
                // A null session id becomes "" before it is stored and passed to the verifier.
                sessionId = failResult.getStrVal() ==null ? "" :failResult.getStrVal();
                verifyHelper.init(sessionId, RegistActivity.this, LoginSdkManager.getDeviceUuid(),verifyCallback, null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned intent that holds a CountryModel updates the
        // country.
        if ((requestCode== 4097) && data!=null) {
            CountryModel country = (CountryModel) data.getSerializableExtra("CountryModel");
            if (country != null) {
                LogUtils.debug(tag, "mode.name: " + country.getName()+" mode.code: "+country.getCode());
                onCountrySelected(country);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onCountrySelected(CountryModel country) {
        if (country != null) {
            countryCode = country.getCode();
            countryText.setText("+" + country.getCode());
        }
    }

    /**
     * On success, the verifier's validate string and the stored sessionId go to checkSlide. An
     * invalid session id restarts requestCaptcha to fetch a fresh one, and an SSL error closes the
     * screen. onFail and showButton only log, so the user stays on the verifier.
     */
    WebExtendedListener verifyCallback =new WebExtendedListener() {
        @Override
        public void showButton(int visibility) {
            LogUtils.error(tag, "verify.init showButton ");

        }

        @Override
        public void onSSLError() {
            LogUtils.error(tag, "verify.init onSSLError ");
            finish();
        }

        @Override
        public void onSuccess(VerifyResult result) {
            LogUtils.error(tag, "verify.init onSuccess ");
            String validateResult = result.getValidate();
            checkSlide(sessionId,validateResult);
        }

        @Override
        public void onFail(String reason) {
            LogUtils.error(tag, "verify.init onFail ");
        }

        @Override
        public void invalidSessionId() {
            LogUtils.error(tag, "verify.init invalidSessiongId ");
            requestCaptcha();
        }
    };

    private void checkPhoneAndSend() {
        // When the number is empty, only a toast is shown and no request is made.
        if (checkPhoneInput()){
            LogUtils.debug(tag,"ONCLICK phoneCheck ok");
            requestCaptcha();
        }
    }

    /**
     * Reached only from the right button of the dialog opened with action "unbind".
     */
    private void unbindPhone() {
        setLoading(true);
        loginHelper.unBindPhoneNum(phoneNum, countryCode,unbindCallback);
    }

    private void requestMessageCode(){
        setLoading(true);
         loginHelper.getMessageCode(phoneNum, countryCode,messageCodeCallback);
    }

    //unbind and getmsgcode callback
    private OnDataCallback<SuccessResult> unbindCallback = new OnDataCallback<SuccessResult>() {
        @Override
        public void onSuccess(SuccessResult data) {
            setLoading(false);
            // The returned seconds are passed on as milliseconds, as on the message-code path.
            final int time= data.getIntVal()  ;
            Intent intent = new Intent(RegistActivity.this, InputMessageCodeActivity.class);
            intent.putExtra("pwdExpireTime", time*1000);
            intent.putExtra("phoneNum", phoneNum);
            intent.putExtra("countryCode", countryCode);
            // The unbind flag tells InputMessageCodeActivity which path produced the code. This
            // screen then finishes, so Back does not return to it.
            intent.putExtra("unbind",true);
            startActivity(intent);
            RegistActivity.this.finish();
        }
        @Override
        public void onFail(FailResult  failResult) {
            setLoading(false);
            AppToastUtils.showToastMessage(failResult.getMessage());
        }
        @Override
        public void onError(ErrorResult  errorResult) {
            setLoading(false);
            AppToastUtils.showToastMessage(errorResult.toString());
        }
    } ;

    /**
     * Mirrors unbindCallback, except that unbind is false and failures and errors are reported
     * differently.
     */
    private OnDataCallback<SuccessResult> messageCodeCallback = new OnDataCallback<SuccessResult>() {
        @Override
        public void onSuccess(SuccessResult data) {
            setLoading(false);
            final int time = data.getIntVal() ;
            Intent intent = new Intent(RegistActivity.this, InputMessageCodeActivity.class);
            // For example, an int value of 60 is passed as 60000.
            intent.putExtra("pwdExpireTime", time*1000);
            intent.putExtra("phoneNum", phoneNum);
            intent.putExtra("countryCode", countryCode);
            intent.putExtra("unbind",false);
            startActivity(intent);
            RegistActivity.this.finish();
        }
        @Override
        public void onFail(FailResult  failResult) {
            setLoading(false);
            final String msg=failResult.getMessage();
            final int code = failResult.getReplyCode();
            if(code== 23) {
            } else if(code==31) {
            }
            // Every failure reply code ends in the same toast of the server message.
            AppToastUtils.showToastMessage(msg);
        }

        @Override
        public void onError(ErrorResult  errorResult) {
            setLoading(false);
            String msg="";
            if(errorResult!=null){
                try {
                    // The error's string form is parsed as JSON and its "errMsg" field is read. If
                    // parsing fails or the key is missing, the exception is caught and an empty
                    // toast is shown.
                    final JSONObject error=new JSONObject(errorResult.toString());
                    msg=error.getString("errMsg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppToastUtils.showToastMessage(msg);
        }
    } ;

    /**
     * The action string selects what each button does and must not be null, since equals is called
     * on it. For "unbind", the left button returns phoneNum to LoginActivity as RESULT_OK and
     * finishes the context. For "toRegist", the left button only dismisses. The right button
     * requests a message code for "toRegist" or unbinds for "unbind", and leaves the dialog open
     * while the request runs.
     */
    private void showUnbindDialog(final Context context, String title, String message, String nextButtonName, final String action){
        final JDDialog dialog = JDDialogFactory.getInstance().createJdDialogWithStyle6(context, title, message, "取消", nextButtonName);
        dialog.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(action.equals("unbind")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("phoneNum", phoneNum);
                    RegistActivity.this.setResult(RESULT_OK, intent);
                    ((Activity) context).finish();
                } else {
                    dialog.dismiss();
                }

            }
        });
        dialog.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(action.equals("toRegist")) {
                    requestMessageCode();
                } else if (action.equals("unbind")) {
                    unbindPhone();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Disabling Next while a request is pending stops repeat taps from starting overlapping
     * captcha chains. Every callback path calls this with false before showing a result.
     */
    private void setLoading(boolean isLoading){
        if (isLoading){
            nextButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            nextButton.setEnabled(true);
        }
    }

    /**
     * Only emptiness is checked; no format or length check is made. phoneNum is assigned even when
     * empty.
     */
    private boolean checkPhoneInput() {
        boolean success = true;
        phoneNum = phoneEditText.getContent();
        if (TextUtils.isEmpty(phoneNum)){
            success = false;
            AppToastUtils.showToastMessage("请输入手机号");
        }
        return success;
    }

    /**
     * The sessionId parameter hides the field. The SDK takes the validate string before the
     * session id, so the two must not be swapped.
     */
    private void checkSlide(String sessionId, String validateResult) {
        LogUtils.debug(tag, "slideCheck");
        setLoading(true);
        loginHelper.checkSlideAndPhoneNum(validateResult, sessionId,
                phoneNum, countryCode,true, new OnCommonCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.debug(tag, "slideCheck onFail onSuccess");
                        setLoading(false);// send success
                        // Shows the number as the dialog message. Confirming it requests the SMS
                        // code through requestMessageCode.
                        showUnbindDialog(RegistActivity.this,getResources().getString(R.string.sendTo), phoneNum, getResources().getString(R.string.confirm), "toRegist");
                    }
                    @Override
                    public void onFail(FailResult  failResult) {
                        LogUtils.debug(tag, "slideCheck onFail "+failResult.getMessage()+"   code="+(int) failResult.getReplyCode());
                        setLoading(false);
                        final String msg=failResult.getMessage();
                        final int code = failResult.getReplyCode();
                        final JumpResult jump = failResult.getJumpResult();
                        // Reply code 22 branches on the jump result. If it has a token,
                        // HasBindActivity opens with the token as "pin" and the jump URL, and this
                        // screen closes. Otherwise the unbind prompt is shown.
                        if(code==22) {
                            if(jump!=null && !TextUtils.isEmpty(jump.getToken())) {
                                // jump to jd page to unbind
                                Intent intent = new Intent(RegistActivity.this, HasBindActivity.class);
                                intent.putExtra("pin",  jump.getToken());
                                intent.putExtra("url",  jump.getUrl());
                                startActivity(intent);
                                RegistActivity.this.finish();
                            } else  {
                                showUnbindDialog(RegistActivity.this,"提示", RegistActivity.this.getResources().getString(R.string.unbindMsg), RegistActivity.this.getResources().getString(R.string.unbind),"unbind");  //don't neeed to finish
                            }
                        } else {
                            AppToastUtils.showToastMessage(msg);
                        }
                    }
                    @Override
                    public void onError(ErrorResult  errorResult) {
                        LogUtils.debug(tag, "slideCheck onError");
                        setLoading(false);
                        String msg="";
                        if(errorResult!=null) {
                            try {
                                // getErrorMsg may return null, and that value is passed to the
                                // toast unchanged.
                                msg = errorResult.getErrorMsg();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AppToastUtils.showToastMessage(msg);
                    }
                });
    }
}
