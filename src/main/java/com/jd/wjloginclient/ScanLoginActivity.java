/*
 * Entry page for QR login, which launches either the scanner or the QR-code page and passes the
 * scanned key on to the confirmation page. A result code 1001 carrying a "qrCodeKey" extra starts
 * ScanCodeLoginActivity under request code 111. When that page returns, closeSelf 1 finishes this
 * page, and any other value reopens the scanner.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.R;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.zbar.lib.CaptureActivity;

public class ScanLoginActivity extends Activity {

    private TextView titleText;
    private ImageView backButton;
    private Button scanButton;
    private Button qrKeyButton;

    private String scannedKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content view is set, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this, R.layout.scancode_activity);

        titleText = (TextView) findViewById(R.id.titlename);
        backButton = (ImageView) findViewById(R.id.top1btn1);
        titleText.setText("二维码登录");

        scanButton = (Button) findViewById(R.id.scan);
        qrKeyButton = (Button) findViewById(R.id.getQrcodeKey);

        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanLoginActivity.this, CaptureActivity.class);
                // The scanner and the QR-code page share request code 1000, so onActivityResult
                // handles the keys they return in the same way.
                startActivityForResult(intent, 1000);
            }
        });
        qrKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanLoginActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描或获取二维码登录
        if (requestCode == 1000 && resultCode == 1001) {
            // A 1001 result with no data intent is ignored. A present intent with no key still
            // opens the confirmation page with a null key, and that page then shows its error
            // layout.
            if (data != null) {
                scannedKey = data.getStringExtra("qrCodeKey");
                Toast.makeText(this, "扫描成功,key:" + scannedKey, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(ScanLoginActivity.this, ScanCodeLoginActivity.class);
                intent.putExtra("key", scannedKey);
                startActivityForResult(intent, 111);//二维码确认登录
            }
        }
        //二维码确认页返回
        else if (requestCode == 111 && resultCode == RESULT_OK) {
            // A missing data intent counts as closeSelf 0. For example, rescan or cancel on the
            // confirmation page returns 0 and reopens the scanner, while a successful login
            // returns 1 and closes this page too.
            int closeSelf = data != null ? data.getIntExtra("closeSelf", 0) : 0;
            if (1 == closeSelf) {
                finish();
            } else {
                Intent scanIntent = new Intent(ScanLoginActivity.this, CaptureActivity.class);
                startActivityForResult(scanIntent, 1000);
            }
        }
    }


}
