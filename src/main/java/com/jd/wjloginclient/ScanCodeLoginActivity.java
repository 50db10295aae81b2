/*
 * Shows the confirmation page a signed-in user sees after scanning a login QR code, and reports
 * the outcome back to the page that started it. onCreate reads the code's key from the launching
 * intent and immediately asks the login helper to confirm the scan. The reply, either success or a
 * reply code, picks one of four layouts, and each layout is applied through a Handler post. The
 * complete button then confirms the login, cancel rejects it, and refresh repeats the scan
 * confirmation. scanType and redirectUrl are shared between the scan and login callbacks, and the
 * busy flag disables the buttons while a request is outstanding.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.R;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.QRCodeScannedResult;

/**
 * 扫码登录界面
 */
public class ScanCodeLoginActivity extends Activity {

    /**
     * Key taken from the "key" extra and passed to every helper call. An empty or missing key
     * makes both confirm methods show the error layout without sending any request.
     */
    private String loginKey;
    /**
     * True from setBusy(true) until the callback hook calls setBusy(false). refreshButtonStates
     * reads it to grey out the complete and refresh buttons.
     */
    private boolean busy;

    private Activity activity;

    private ImageView accountIcon;
    private TextView titleText;
    private TextView bigTitle;
    private TextView confirmLoginText;
    private TextView defaultBigTitle;
    private TextView defaultConfirmLoginText;
    private RelativeLayout tipLayout;
    private RelativeLayout defaultTipLayout;
    private RelativeLayout loginButtonLayout;
    private RelativeLayout freshButtonLayout;
    private Button completeButton;
    private Button cancelButton;
    private Button refreshButton;
    private Button rescanButton;

    private ImageView backButton;

    /**
     * Starts at 0 and is overwritten from each QRCodeScannedResult that arrives. A reply code 1
     * therefore reuses the last type seen.
     */
    private byte scanType;//二维码状态

    /**
     * Copied from the scan result's URL. updateAccountIcon falls back to the default avatar only
     * while it is empty, and it stays empty until a result with a URL arrives.
     */
    private String redirectUrl = "";

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. Every
     * posted layout change runs there, whatever thread the helper callbacks arrive on.
     */
    private Handler handler = new Handler();

    /**
     * Views must be bound before confirmScanned runs, because its first step, setBusy(true),
     * enables and disables the buttons directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WrapContentViewLayout.wrapContentView(this, R.layout.scancode_login_activity);
        activity = this;
        Intent intent = getIntent();
        loginKey = intent.getStringExtra("key");//二维码key值，通过解析二维码获得
        busy = false;//是否正在请求

        //初始化view，给view上的button注册点击事件
        initViews();

        //确认扫描
        confirmScanned();
    }

    private void initViews() {
        completeButton = (Button) findViewById(R.id.scancode_complete);
        cancelButton = (Button) findViewById(R.id.scancode_cancel);
        refreshButton = (Button) findViewById(R.id.scancode_fresh);
        rescanButton = (Button) findViewById(R.id.scancode_rescan);
        bigTitle = (TextView) findViewById(R.id.scancode_bigTitle);
        confirmLoginText = (TextView) findViewById(R.id.scancode_confirmLogin);
        defaultBigTitle = (TextView) findViewById(R.id.scancode_bigTitle_default);
        defaultConfirmLoginText = (TextView) findViewById(R.id.scancode_confirmLogin_default);
        tipLayout = (RelativeLayout) findViewById(R.id.scancode_tip_ll);
        defaultTipLayout = (RelativeLayout) findViewById(R.id.scancode_tip_ll_default);
        accountIcon = (ImageView) findViewById(R.id.scancode_accountIcon);
        loginButtonLayout = (RelativeLayout) findViewById(R.id.scancode_loginBtn_ll);
        freshButtonLayout = (RelativeLayout) findViewById(R.id.scancode_freshBtn_ll);
        titleText = (TextView) findViewById(R.id.titlename);
        backButton = (ImageView) findViewById(R.id.top1btn1);
        titleText.setText("扫码登录确认");
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        rescanButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five buttons and dispatches by identity against the fields set in
     * initViews. The back button and the rescan button both end the page with closeSelf 0.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                //返回
                finishCancelled();
            } else if (view == completeButton) {
                //完成（登录）
                completeLogin();
            } else if (view == cancelButton) {
                //取消
                cancelLogin();
            } else if (view == refreshButton) {
                //刷新
                confirmScanned();
            } else if (view == rescanButton) {
                //重新扫描
                finishRescan();
            }
        }
    };

    /**
     * 拒绝授权登录
     */
    private void cancelLogin() {
        // The rejection is sent and the page closes at once, without waiting for the reply; all
        // three callbacks ignore the outcome.
        LoginSdkManager.getLoginHelper().cancelQRCodeLogined(loginKey,
                new OnCommonCallback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(ErrorResult error) {

                    }

                    @Override
                    public void onFail(FailResult failResult) {
                    }
                });
        finishCancelled();
    }


    /**
     * 授权登录
     */
    private void completeLogin() {
        confirmLogin();
    }

    /**
     * 返回二维码页
     */
    private void finishRescan() {
        // closeSelf 0 tells the caller to open the scanner again instead of closing itself.
        Intent data = new Intent();
        data.putExtra("closeSelf", 0);
        setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * close
     */
    private void finishCancelled() {
        Intent data = new Intent();
        data.putExtra("closeSelf", 0);
        setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * Clears the local online state, opens the login page and finishes this page. It is reached
     * when no usable A2 or pin is present, or when a login reply code is 11 to 14.
     */
    private void returnToLogin() {
        LoginSdkManager.getLoginHelper().clearLocalOnlineState();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, 111);
        this.finish();
    }

    /**
     * 登录成功
     */
    private void finishLoggedIn() {
        // closeSelf 1 is what makes the caller finish as well after a successful login.
        Intent data = new Intent();
        data.putExtra("closeSelf", 1);
        setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * Layout for a successful scan. It shows the login buttons and the big title with the scan
     * tips, and puts the result's button text on the complete button.
     */
    private void showTitleState(final String tips, final String content, final byte type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAccountIcon(type);
                freshButtonLayout.setVisibility(View.GONE);
                loginButtonLayout.setVisibility(View.VISIBLE);
                defaultTipLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                confirmLoginText.setVisibility(View.GONE);
                bigTitle.setVisibility(View.VISIBLE);
                bigTitle.setText(tips);
                completeButton.setText(content);
            }
        });

    }

    /**
     * Error or end-state layout. It hides the login buttons, shows the refresh/rescan row with the
     * rescan button in its grey style, and fills the default tip block; callers pass empty tips,
     * so only the message text shows.
     */
    private void showDefaultTip(final String tips, final String content, final byte type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAccountIcon(type);
                freshButtonLayout.setVisibility(View.VISIBLE);
                rescanButton.setBackgroundResource(R.drawable.button_d);
                rescanButton.setEnabled(true);
                rescanButton.setTextColor(getResources().getColor(R.color.c_686868));
                loginButtonLayout.setVisibility(View.GONE);
                defaultTipLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                confirmLoginText.setVisibility(View.GONE);
                bigTitle.setVisibility(View.GONE);
                defaultConfirmLoginText.setVisibility(View.VISIBLE);
                defaultBigTitle.setVisibility(View.VISIBLE);
                defaultConfirmLoginText.setText(content);
                defaultBigTitle.setText(tips);
            }
        });

    }

    /**
     * Layout for reply code 54. It hides the refresh and login buttons and shows the rescan button
     * in its white-text style with the message in the confirm line. The big title is made
     * INVISIBLE, so it keeps its space.
     */
    private void showScanConfirm(final String tips, final String content, final byte type) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAccountIcon(type);
                freshButtonLayout.setVisibility(View.VISIBLE);
                rescanButton.setBackgroundResource(R.drawable.button_b);
                rescanButton.setEnabled(true);
                rescanButton.setTextColor(getResources().getColor(R.color.c_FFFFFF));
                refreshButton.setVisibility(View.GONE);
                loginButtonLayout.setVisibility(View.GONE);
                defaultTipLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                confirmLoginText.setVisibility(View.VISIBLE);
                bigTitle.setVisibility(View.INVISIBLE);
                confirmLoginText.setText(content);
            }
        });
    }

    /**
     * Used for reply code 55. It matches showScanConfirm but also explicitly hides the default
     * title and message views.
     */
    private void showScanConfirmCompact(final String tips, final String content, final byte type) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAccountIcon(type);
                freshButtonLayout.setVisibility(View.VISIBLE);
                rescanButton.setBackgroundResource(R.drawable.button_b);
                rescanButton.setEnabled(true);
                rescanButton.setTextColor(getResources().getColor(R.color.c_FFFFFF));
                loginButtonLayout.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                defaultTipLayout.setVisibility(View.GONE);
                defaultConfirmLoginText.setVisibility(View.GONE);
                defaultBigTitle.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                confirmLoginText.setVisibility(View.VISIBLE);
                bigTitle.setVisibility(View.INVISIBLE);
                confirmLoginText.setText(content);
            }
        });
    }


    /**
     * 设置请求中状态，请求中禁用按钮
     *
     * @param flag
     */
    private void setBusy(boolean flag) {
        // Records the flag and enables or disables all four action buttons. refreshButtonStates
        // then restyles the complete and refresh buttons to match.
        if (flag) {
            busy = true;
            completeButton.setEnabled(false);
            cancelButton.setEnabled(false);
            refreshButton.setEnabled(false);
            rescanButton.setEnabled(false);
        } else {
            busy = false;
            completeButton.setEnabled(true);
            cancelButton.setEnabled(true);
            refreshButton.setEnabled(true);
            rescanButton.setEnabled(true);
        }
        refreshButtonStates();
    }

    /**
     * Uses grey text (c_BDBDBD) while busy and white text otherwise, on the two buttons that would
     * each start another request.
     */
    private void refreshButtonStates() {
        if (!busy) {
            completeButton.setEnabled(true);
            completeButton.setTextColor(getResources().getColor(R.color.c_FFFFFF));
            refreshButton.setEnabled(true);
            refreshButton.setTextColor(getResources().getColor(R.color.c_FFFFFF));
        } else {
            completeButton.setEnabled(false);
            completeButton.setTextColor(getResources().getColor(R.color.c_BDBDBD));
            refreshButton.setEnabled(false);
            refreshButton.setTextColor(getResources().getColor(R.color.c_BDBDBD));
        }
    }

    /**
     * 确认扫描
     */
    private void confirmScanned() {

        // With no key, the error layout is shown and no request is made, so the busy state is left
        // unchanged.
        if (TextUtils.isEmpty(loginKey)) {
            showDefaultTip("","矮油，程序出错了",Byte.valueOf("-1"));
        } else {
            // The buttons stay disabled until the callback's beforeHandleResult hook calls
            // setBusy(false).
            setBusy(true);
            LoginSdkManager.getLoginHelper().confirmQRCodeScanned(loginKey,
                    new OnDataCallback<QRCodeScannedResult>() {

                        @Override
                        public void onSuccess(QRCodeScannedResult result) {
                            showScannedResult(result);
                        }

                        @Override
                        public void onError(ErrorResult error) {
                            // A null error leaves the message empty. An exception while reading
                            // the message replaces it with the fixed error text.
                            String errorMsg = "";
                            if (error != null) {
                                try {
                                    errorMsg = error.getErrorMsg();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorMsg = "矮油，程序出错了！";
                                }
                            }
                            showDefaultTip("",errorMsg,Byte.valueOf("-1"));
                        }

                        @Override
                        public void onFail(FailResult failResult) {
                            QRCodeScannedResult scannedResult = failResult.getQrCodeScannedResult();
                            String message = failResult.getMessage();

                            // Code 1 is handled before the attached scan result is read, so
                            // redirectUrl and scanType keep their earlier values.
                            if (failResult.getReplyCode() == 1) {
                                showDefaultTip("",message,scanType);
                            } else if (scannedResult != null) {
                                // Stored here so that later login replies and updateAccountIcon
                                // see the latest scan data.
                                redirectUrl = scannedResult.getUrl();
                                String tips = scannedResult.getQrCodeScannedTips();
                                scanType = scannedResult.getType();
                                // Example: code 55 with tips T and message M calls
                                // showScanConfirmCompact(T, M, type). Code 54 calls
                                // showScanConfirm, and any other code shows M in the default tip
                                // layout with the new type.
                                switch (failResult.getReplyCode()) {
                                    case 54:
                                        showScanConfirm(tips, message, scanType);
                                        break;
                                    case 55:
                                        showScanConfirmCompact(tips, message, scanType);
                                        break;
                                    default:
                                        showDefaultTip("",message,scanType);
                                        break;
                                }
                            } else {
                                showDefaultTip("",message,Byte.valueOf("-1"));
                            }
                        }

                        // A null result leaves the layout as it is. Otherwise the type and URL are
                        // stored, and the success layout shows the result's tips and button text.
                        public void showScannedResult(QRCodeScannedResult result) {
                            if (result != null) {
                                scanType = result.getType();

                                redirectUrl = result.getUrl();
                                showTitleState(result.getQrCodeScannedTips(), result.getButtonTip(), scanType);
                            }
                        }

                        // Clears the busy state that was set before the request.
                        @Override
                        protected void beforeHandleResult() {
                            setBusy(false);
                        }
                    });
        }
    }

    /**
     * 确认授权登录，有a2时直接确认，否则带上a2和pin确认
     */
    private void confirmLogin() {

        // There are three paths. No key shows the error layout; if the helper reports an existing
        // A2, the key alone is confirmed; otherwise A2 and pin are read and passed explicitly.
        if (TextUtils.isEmpty(loginKey)) {
            showDefaultTip("","矮油，程序出错了",Byte.valueOf("-1"));
        } else if (LoginSdkManager.getLoginHelper().isExistsA2()) {
            setBusy(true);
            LoginSdkManager.getLoginHelper().confirmQRCodeLogined(loginKey,
                    loginCallback);
        } else {
            // If either value is empty, the user is sent to the login page, no request is sent,
            // and busy is not set.
            if (TextUtils.isEmpty(LoginSdkManager.getLoginHelper().getA2())
                    || TextUtils.isEmpty(LoginSdkManager.getLoginHelper().getPin())) {
                returnToLogin();
                return;
            }
            setBusy(true);
            LoginSdkManager.getLoginHelper().confirmQRCodeLogined(
                    loginKey,
                    LoginSdkManager.getLoginHelper().getA2(),
                    LoginSdkManager.getLoginHelper().getPin(),
                    loginCallback);
        }
    }

    /**
     * Shared by both confirmQRCodeLogined calls. On success it shows a toast and finishes with
     * closeSelf 1.
     */
    OnCommonCallback loginCallback = new OnCommonCallback() {

        @Override
        public void onSuccess() {
            Toast.makeText(ScanCodeLoginActivity.this, "授权登录成功", Toast.LENGTH_SHORT).show();
            finishLoggedIn();
        }

        @Override
        public void onError(ErrorResult error) {
            // Here a null error gets the fixed error text, and a non-null error's message is read
            // without a try guard.
            String errorMsg = "";
            if (error != null) {
                errorMsg = error.getErrorMsg();
            } else {
                errorMsg = "矮油，程序出错了！";
            }
            showDefaultTip("",errorMsg,Byte.valueOf("-1"));

        }

        @Override
        public void onFail(FailResult failResult) {

            String errorInfo = failResult.getMessage();
            QRCodeScannedResult qrCodeScannedResult = failResult.getQrCodeScannedResult();

            // Code 1 keeps the stored scanType, and codes 11 to 14 show the message and return to
            // the login page. Codes 54 and 55 refresh the tips and scanType from the attached
            // result, and any other code shows the message with type -1.
            switch (failResult.getReplyCode()) {
                case 1:
                    showDefaultTip("",errorInfo,scanType);
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    Toast.makeText(ScanCodeLoginActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    returnToLogin();
                    break;
                case 54:
                    // extractScanTips updates scanType before it is passed on, so the layout gets
                    // the new type. A null result gives empty tips and keeps the old type.
                    final String tips = extractScanTips(qrCodeScannedResult);
                    showScanConfirm(tips, errorInfo, scanType);
                    break;
                case 55:
                    final String tips55 = extractScanTips(qrCodeScannedResult);
                    showScanConfirmCompact(tips55, errorInfo, scanType);
                    break;
                default:
                    showDefaultTip("",errorInfo,Byte.valueOf("-1"));
                    break;
            }

        }

        // Calls the base hook before clearing the busy state.
        @Override
        public void beforeHandleResult() {
            super.beforeHandleResult();
            setBusy(false);
        }

    };

    private void updateAccountIcon(final byte type) {
        // The only change made is the default avatar while redirectUrl is empty. It is called from
        // runnables already running on the handler, so it posts a second message and the icon
        // updates after the rest of that layout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //没有头像地址时显示默认头像
                if (TextUtils.isEmpty(redirectUrl)){
                    accountIcon.setImageResource(R.drawable.qrlogin_default);
                }
            }
        });
    }

    /**
     * Returns the result's tips and, as a side effect, stores its type in scanType. With a null
     * result it returns an empty string and leaves scanType alone.
     */
    private String extractScanTips(QRCodeScannedResult result) {
        String tips = "";
        if (result != null) {
            tips = result.getQrCodeScannedTips();
            scanType = result.getType();
        }
        return tips;
    }
}
