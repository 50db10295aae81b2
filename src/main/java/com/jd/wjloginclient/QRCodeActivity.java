/*
 * Runs a QR-code login. The request button asks the SDK for a code image, shows it, and starts a
 * Timer that checks the returned key with verifyQRCode every five seconds. qrCodeKey and pollTimer
 * are shared by the click handlers and the SDK callbacks. Each new key replaces the polling for
 * the old one, and success, reply 55, a refresh press or finish() stops it. After reply 55 a
 * refresh button appears, which requests a new image for the current key. On success the screen
 * returns result 1001 with the key.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.R;
import com.jd.push.LoginSdkManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;

import java.util.Timer;
import java.util.TimerTask;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.ReqQRCodeResp;

/**
 * 扫码登录.
 */
public class QRCodeActivity extends Activity {
    private WJLoginHelper loginHelper;
    private Button requestQRButton;
    private Button confirmScannedButton;
    private Button confirmLoginedButton;
    private TextView resultTextView;
    private ImageView qrCodeImageView;
    /**
     * Set to null only in finish(), which startPolling checks so it does not restart polling on a
     * closed screen.
     */
    private Timer pollTimer;
    /**
     * Stays null until the first image arrives. The refresh handler checks for an empty key before
     * using it.
     */
    private String qrCodeKey = null;
    private String scannedKey = null;
    private int appId;
    private int qrCodeWidth = 200;
    // 二维码图片高度
    private int qrCodeHeight = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this,R.layout.qr_code);
        initData();
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        requestQRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultTextView.setText("开始请求二维码.....");
                // Every press requests a fresh image. Its response replaces qrCodeKey and restarts
                // polling for the new key.
                loginHelper.reqQRCodePicture(appId, (byte) 5, requestQRCodeCallback);
            }
        });

        confirmScannedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pollTimer != null) {
                    pollTimer.cancel();
                    // a cancelled Timer cannot schedule the polling for the refreshed code
                    pollTimer = new Timer();
                }
                // With no key yet, the press only stops any running polling.
                if (!TextUtils.isEmpty(qrCodeKey)) {
                    loginHelper.refreshQRCodePicture(qrCodeKey, appId, (byte) 5, refreshQRCodeCallback);
                }
            }
        });
    }

    private void initData() {
        loginHelper = LoginSdkManager.getLoginHelper();
        scannedKey = getIntent().getStringExtra("qrCodeKey");
        // Created here so that startPolling's null check passes until finish() runs.
        pollTimer = new Timer();
        this.appId = 147;
    }

    private void initViews() {
        resultTextView = (TextView) findViewById(R.id.txtResult);
        requestQRButton = (Button) findViewById(R.id.btnRequestQRCode);

        confirmScannedButton = (Button) findViewById(R.id.btnQRCodeConfirmScanned);
        confirmLoginedButton = (Button) findViewById(R.id.btnQRCodeConfirmLogined);
        qrCodeImageView = (ImageView) findViewById(R.id.qrCodeImage);
    }

    private OnDataCallback<ReqQRCodeResp> requestQRCodeCallback = new OnDataCallback<ReqQRCodeResp>() {
        @Override
        public void onSuccess(ReqQRCodeResp resp) {
            handleQRCodeResponse(resp);
        }

        public void handleQRCodeResponse(ReqQRCodeResp result) {
            Toast.makeText(QRCodeActivity.this, "请求二维码成功", Toast.LENGTH_SHORT).show();
            qrCodeKey = result.getQrCodeKey();
            final byte[] b = result.getQrCodeData();

            // The bitmap is decoded on the callback's thread. Only setting it on the view is
            // posted to the UI thread.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            qrCodeImageView.post(new Runnable() {
                @Override
                public void run() {
                    qrCodeImageView.setImageBitmap(bitmap);
                }
            });
            // Polling uses the key that was just stored from this response.
            startPolling(QRCodeActivity.this.qrCodeKey);
        }

        @Override
        public void onFail(FailResult fail) {
            resultTextView.post(new Runnable() {
                @Override
                public void run() {
                    resultTextView.setText("");
                }
            });
            String error = fail.getMessage();
            // Replies 1, 8 and 53 show the server's message, 79 shows a fixed text, and any other
            // code shows a generic error.
            switch (fail.getReplyCode()) {
                case 1:
                case 8:
                case 53:
                    Toast.makeText(QRCodeActivity.this, error, Toast.LENGTH_SHORT).show();
                    break;
                case 79:
                    Toast.makeText(QRCodeActivity.this, "后台没有此服务", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(QRCodeActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onError(final ErrorResult error) {
            resultTextView.post(new Runnable() {
                @Override
                public void run() {
                    resultTextView.setText("");
                }
            });
            Toast.makeText(QRCodeActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Success takes the same path as the first request. Failure and error are ignored, so a failed
     * refresh leaves polling stopped, because the click already cancelled the timer, and shows no
     * message.
     */
    private OnDataCallback<ReqQRCodeResp> refreshQRCodeCallback = new OnDataCallback<ReqQRCodeResp>() {
        @Override
        public void onSuccess(ReqQRCodeResp resp) {
            handleQRCodeResponse(resp);
        }

        @Override
        public void onFail(FailResult fail) {

        }

        public void handleQRCodeResponse(ReqQRCodeResp result) {
            Toast.makeText(QRCodeActivity.this, "请求二维码成功", Toast.LENGTH_SHORT).show();
            qrCodeKey = result.getQrCodeKey();
            final byte[] b = result.getQrCodeData();

            final Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            qrCodeImageView.post(new Runnable() {
                @Override
                public void run() {
                    qrCodeImageView.setImageBitmap(bitmap);
                }
            });
            startPolling(QRCodeActivity.this.qrCodeKey);
        }

        @Override
        public void onError(final ErrorResult error) {
        }
    };

    /**
     * Calls verifyQRCode every 5000 ms after a 1000 ms delay, checking at 1 s, 6 s, 11 s and so
     * on. Polling stops when onSuccess, the expired-code reply or finish() cancels the timer, and a
     * new call replaces the polling of the previous key.
     */
    private void startPolling(final String scanKey) {
        resultTextView.post(new Runnable() {
            @Override
            public void run() {
                resultTextView.setText("开始检测二维码了!!");
            }
        });
        if (pollTimer == null) {
            // finish() has closed the screen.
            return;
        }
        // A cancelled Timer stops the task of the previous key and cannot schedule again.
        pollTimer.cancel();
        pollTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread. The same verifyCallback instance receives
                // the reply to every poll.
                loginHelper.verifyQRCode(scanKey, (byte) 5, verifyCallback);
            }
        };
        // 每隔5秒轮询查询扫码状态
        pollTimer.schedule(timerTask, 1000, 5000);
    }

    private OnCommonCallback verifyCallback = new OnCommonCallback() {
        @Override
        public void onSuccess() {
            // Stops all polling. A cancelled Timer cannot schedule again, so startPolling creates a
            // new one. finish() drops the timer while a reply may still be on its way.
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            Toast.makeText(QRCodeActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            resultTextView.post(new Runnable() {
                @Override
                public void run() {
                    resultTextView.setText("成功了!!");
                }
            });
            // 1001 with the extra "qrCodeKey" is the same pair that onActivityResult accepts for
            // request 1000.
            setResult(1001, new Intent().putExtra("qrCodeKey", qrCodeKey));
            finish();
        }

        @Override
        public void onFail(FailResult fail) {
            // Every failure shows a toast, including those where polling continues. A null message
            // appears as "null" through the concatenation.
            Toast.makeText(QRCodeActivity.this, "" + fail.getMessage(), Toast.LENGTH_SHORT).show();
            switch (fail.getReplyCode()) {
                case 55:
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                    // Reply 55 stops polling and shows the refresh button. Any other code leaves
                    // the timer running, so polling goes on.
                    confirmScannedButton.setVisibility(View.VISIBLE);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onError(ErrorResult error) {
            Toast.makeText(QRCodeActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1000 with result code 1001 is handled. That branch reads the extra
        // from intent without a null check.
        if (requestCode == 1000 && resultCode == 1001) {
            String key = intent.getStringExtra("qrCodeKey");
            scannedKey = key;
            Toast.makeText(this, "扫描成功,key:" + key, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        // Nulling the timer makes a late startPolling return early, and lets the callbacks' null
        // checks skip cancelling it.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        super.finish();
    }
}
