/*
 * Robolectric tests for QR code login in both directions. On the showing side, QRCodeActivity
 * requests a key, draws it and polls the SDK until another logged-in session confirms that key.
 * The tests read the key from the activity's qrCodeKey field and confirm it through the helper,
 * then sleep and idle in loops because the polling runs on delays. On the scanning side,
 * ScanLoginActivity starts the scanner for a result and passes the scanned key to
 * ScanCodeLoginActivity, which confirms or cancels and reports closeSelf. IGNORE and IGNORE_DATA
 * are shared with the other test classes.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jd.pingou.R;
import com.jd.push.LoginSdkManager;
import com.zbar.lib.CaptureActivity;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.jd.pingou.PGApp.class)
public class QrLoginTest {

    /** A callback whose outcome the test reads from the SDK's state instead. */
    public static final OnCommonCallback IGNORE = new OnCommonCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(ErrorResult error) {
        }

        @Override
        public void onFail(FailResult fail) {
        }
    };

    /** The same for the SDK's calls that answer with data. */
    public static final OnDataCallback IGNORE_DATA = new OnDataCallback() {
        @Override
        public void onSuccess(Object o) {
        }

        @Override
        public void onError(ErrorResult error) {
        }

        @Override
        public void onFail(FailResult fail) {
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs this device in through the SDK's SMS login. */
    private static void logIn(String phone) {
        WJLoginHelper helper = LoginSdkManager.getLoginHelper();
        helper.sendMsgCodeForPhoneNumLogin4JD(phone, "86", "", "", IGNORE_DATA);
        // "123456" is the code the tests use as correct; idling applies the posted result so the
        // device is logged in for the confirmation that follows.
        helper.checkMsgCodeForPhoneNumLogin(phone, "123456", "86", IGNORE);
        idle();
    }

    @Test
    public void shownCodeIsPolledUntilAnotherDeviceConfirmsAndIsReturned() throws Exception {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        activity.findViewById(R.id.btnRequestQRCode).performClick();
        idle();
        assertTrue(((ImageView) activity.findViewById(R.id.qrCodeImage)).getDrawable() != null);
        // The key is read from the activity's private field because the screen shows it only as an
        // image.
        String key = ReflectionHelpers.getField(activity, "qrCodeKey");

        logIn("13800000010");
        // Confirming the key from the logged-in session is the event the screen's polling waits
        // for.
        LoginSdkManager.getLoginHelper().confirmQRCodeLogined(key, IGNORE);
        idle();
        // Up to 30 rounds of 100 ms, about three seconds, for the polling to see the confirmation;
        // the loop stops early once the screen is finishing.
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(activity.isFinishing());
        // The test expects result code 1001 and the confirmed key back as the qrCodeKey extra.
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals(key, shadowOf(activity).getResultIntent().getStringExtra("qrCodeKey"));
    }

    @Test
    public void aReplacedCodeIsNoLongerPolled() throws Exception {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        activity.findViewById(R.id.btnRequestQRCode).performClick();
        idle();
        String first = ReflectionHelpers.getField(activity, "qrCodeKey");
        // The second request replaces the key held in qrCodeKey with a new one.
        activity.findViewById(R.id.btnRequestQRCode).performClick();
        idle();

        // the first code, no longer shown, is confirmed: it must not log this screen in
        logIn("13800000012");
        LoginSdkManager.getLoginHelper().confirmQRCodeLogined(first, IGNORE);
        // About two seconds of polling, during which the current key is never confirmed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anExpiredCodeIsReportedOnceAndItsRefreshOffered() throws Exception {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        activity.findViewById(R.id.btnRequestQRCode).performClick();
        idle();
        String key = ReflectionHelpers.getField(activity, "qrCodeKey");
        // the code's lifetime has passed
        ReflectionHelpers.<java.util.Map<String, Long>>getField(LoginSdkManager.getLoginHelper(), "qrKeys").put(key, 0L);
        // Seven seconds of polling in 100 ms steps; each time the expiry toast is seen it is
        // counted and the toast record reset, so a repeated report would be counted again and fail
        // the check for exactly one.
        int expired = 0;
        for (int i = 0; i < 70; i++) {
            Thread.sleep(100);
            idle();
            if (ShadowToast.showedToast("二维码已过期")) {
                expired++;
                ShadowToast.reset();
            }
        }
        assertEquals(1, expired);
        // After expiry the view with id btnQRCodeConfirmScanned is expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnQRCodeConfirmScanned).getVisibility());
    }

    @Test
    public void aClosedScreenTakesALateLoginAndANewRequest() throws Exception {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        activity.findViewById(R.id.btnRequestQRCode).performClick();
        idle();
        String key = ReflectionHelpers.getField(activity, "qrCodeKey");
        logIn("13800000013");
        LoginSdkManager.getLoginHelper().confirmQRCodeLogined(key, IGNORE);
        idle();
        // the first check is sent after a second; the screen closes before its reply is handled
        Thread.sleep(1500);
        // The screen finishes before the delayed reply is handled; the next idle handles that
        // reply on a finishing screen, and the later request tap must leave it finishing.
        activity.finish();
        idle();
        activity.findViewById(R.id.btnRequestQRCode).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawsTheKeyAsAReadableQrCode() throws Exception {
        // CreateQRImageActivity draws the key from its extra; decoding the bitmap with ZXing
        // checks that the image is a readable QR code.
        CreateQRImageActivity activity = Robolectric.buildActivity(CreateQRImageActivity.class,
                new Intent().putExtra("qrCodeKey", "K42")).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The encoded text is a URL with the key as its k parameter, not the bare key.
        assertEquals("http://qr.example/p?k=K42", text);
    }

    @Test
    public void scannedKeyIsConfirmedOrCancelled() {
        Activity scan = Robolectric.buildActivity(ScanLoginActivity.class).setup().get();
        scan.findViewById(R.id.scan).performClick();
        // The scan button starts the scanner for a result; the returned record keeps the intent
        // needed to route the result back.
        ShadowActivity.IntentForResult toScanner = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), toScanner.intent.getComponent().getClassName());

        // The scanner's content view holds a group whose first child is a text field and second a
        // button; typing a key and clicking the button sets the scanner's result.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ((EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).setText("KEY7");
        ((android.view.ViewGroup) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1).performClick();
        // The scanner's result code and intent are handed to the scan screen as its activity
        // result, which makes it start the confirmation screen with the key.
        shadowOf(scan).receiveResult(toScanner.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        Intent toConfirm = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("KEY7", toConfirm.getStringExtra("key"));

        logIn("13800000011");
        ScanCodeLoginActivity confirm = Robolectric.buildActivity(ScanCodeLoginActivity.class, toConfirm).setup().get();
        idle();
        confirm.findViewById(R.id.scancode_complete).performClick();
        idle();
        // closeSelf is 1 after confirming and 0 after cancelling; the default of -1 makes a
        // missing extra fail both checks.
        assertEquals(1, shadowOf(confirm).getResultIntent().getIntExtra("closeSelf", -1));

        ScanCodeLoginActivity cancel = Robolectric.buildActivity(ScanCodeLoginActivity.class, toConfirm).setup().get();
        idle();
        cancel.findViewById(R.id.scancode_cancel).performClick();
        assertEquals(0, shadowOf(cancel).getResultIntent().getIntExtra("closeSelf", -1));
    }

    @Test
    public void confirmWithoutLoginOnlyReturnsToLogin() {
        // Clearing the online state leaves the helper with no login, so the confirmation cannot go
        // through.
        LoginSdkManager.getLoginHelper().clearLocalOnlineState();
        ScanCodeLoginActivity confirm = Robolectric.buildActivity(ScanCodeLoginActivity.class,
                new Intent().putExtra("key", "KEY8")).setup().get();
        idle();
        // getNextStartedActivity removes the intent it returns, so this loop empties the queue and
        // only activities started by confirmLogin remain.
        while (shadowOf(confirm).getNextStartedActivity() != null) {
            // the scan confirmation itself may already send the user to log in
        }
        // confirmLogin is private, so it is called by reflection rather than through a button.
        ReflectionHelpers.callInstanceMethod(confirm, "confirmLogin");
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity is started, the login screen, and nothing after it.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }
}
