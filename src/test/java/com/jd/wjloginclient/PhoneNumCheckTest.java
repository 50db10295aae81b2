/*
 * Robolectric tests for the SMS and phone-number check screens of the login flow. A code is first
 * requested through the SDK helper. JDPhoneNumCheckMsgActivity is then built with the phone number
 * and country code extras, and the tests tap its buttons, running the main looper after each tap
 * so that posted SDK results are handled. Further tests cover the resend countdown, the history
 * check followed by setting a password with a short-password notice, and the older
 * PhoneNumLoginActivity, which checks the number's format and passes a slider captcha before
 * sending a code.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.CaptchaVerifier;
import com.jd.push.LoginSdkManager;
import com.jd.verify.common.VerifyWebView;

import jd.wjlogin_sdk.common.WJLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.jd.pingou.PGApp.class)
public class PhoneNumCheckTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendCode(String phone) {
        // Only the request having been made before the screen opens matters here; the callback's
        // result is never read.
        LoginSdkManager.getLoginHelper().sendMsgCodeForPhoneNumLogin4JD(phone, "86", "", "", QrLoginTest.IGNORE_DATA);
        idle();
    }

    /**
     * Explicit intent carrying the extras the message screen reads; callers may add more, as the
     * resend test does with pwdExpireTime.
     */
    private static Intent extras(String phone) {
        return new Intent(RuntimeEnvironment.getApplication(), JDPhoneNumCheckMsgActivity.class)
                .putExtra("phoneNum", phone).putExtra("countryCode", "86");
    }

    @Test
    public void smsCodeLogsInAndBroadcastsOnlyWithTheRightCode() {
        WJLoginHelper helper = LoginSdkManager.getLoginHelper();
        sendCode("13800000001");
        JDPhoneNumCheckMsgActivity activity = Robolectric.buildActivity(JDPhoneNumCheckMsgActivity.class,
                extras("13800000001")).setup().get();
        // the resend button counts down from the start
        assertFalse(activity.findViewById(R.id.phoneLogin_getMsg).isEnabled());

        EditCancelView code = activity.findViewById(R.id.msgCode);
        // A two-digit code must not log in, so the screen is expected to stay open after this tap.
        code.setContent("12");
        activity.findViewById(R.id.phonenum_login).performClick();
        idle();
        assertFalse(activity.isFinishing());

        code.setContent("123456");
        activity.findViewById(R.id.phonenum_login).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(helper.hasLogin());
        // get(0) is the first broadcast of this test, so the success broadcast must come before
        // any other.
        assertEquals("com.jd.pglogin.loginsuccess",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void resendTooSoonCountsDownFromTheLastSend() {
        JDPhoneNumCheckMsgActivity activity = Robolectric.buildActivity(JDPhoneNumCheckMsgActivity.class,
                extras("13800000004").putExtra("pwdExpireTime", 1)).setup().get();
        android.widget.TextView resend = activity.findViewById(R.id.phoneLogin_getMsg);
        // Two taps in a row: the second comes too soon, so the button stays disabled and its text
        // shows the countdown starting at 60.
        resend.performClick();
        idle();
        resend.performClick();
        idle();
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith("60"));
    }

    @Test
    public void historyCheckAndSetPassword() {
        JDPhoneNumCheckHistoryActivity history = Robolectric.buildActivity(JDPhoneNumCheckHistoryActivity.class,
                new Intent().putExtra("phoneNum", "13800000002").putExtra("countryCode", "86")).setup().get();
        EditCancelView input = history.findViewById(R.id.phonenum);
        // The typed answer passes the history check, which logs the account in and closes the
        // screen.
        input.setContent("张三");
        history.findViewById(R.id.phonenum_login).performClick();
        idle();
        assertTrue(history.isFinishing());
        assertTrue(LoginSdkManager.getLoginHelper().hasLogin());

        PhoneNumLoginSetPwdActivity setPwd = Robolectric.buildActivity(PhoneNumLoginSetPwdActivity.class,
                new Intent().putExtra("phoneNum", "13800000002")).setup().get();
        EditText pwd = setPwd.findViewById(R.id.pwd);
        // A three-character password is too short and brings the notice dialog instead of a
        // request.
        pwd.setText("123");
        setPwd.findViewById(R.id.phonenum_login_setPwd).performClick();
        idle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // confirming the short-password notice keeps the screen for another try
        int ok = "确定".contentEquals(notice.getButton(AlertDialog.BUTTON_POSITIVE).getText())
                ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
        // The positive button is picked when its label matches, otherwise the negative one, so the
        // confirming button is found whichever side it sits on.
        notice.getButton(ok).performClick();
        idle();
        assertFalse(notice.isShowing());
        assertFalse(setPwd.isFinishing());
        pwd.setText("abc12345");
        setPwd.findViewById(R.id.phonenum_login_setPwd).performClick();
        idle();
        assertEquals("已登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(setPwd.isFinishing());
    }

    @Test
    public void legacyPhoneLoginChecksTheNumberThenTheCode() {
        PhoneNumLoginActivity activity = Robolectric.buildActivity(PhoneNumLoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.phonenum);
        // Ten digits starting with 2 fail the format check, and the toast appears before any code
        // is requested.
        phone.setText("2380000000");
        activity.findViewById(R.id.get).performClick();
        idle();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000003");
        activity.findViewById(R.id.get).performClick();
        idle();
        // For a valid number a slider captcha dialog appears first; pass with a validate value
        // lets the code request go on, and the success toast follows.
        VerifyWebView slider = PasswordLoginFragmentTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), VerifyWebView.class);
        ((CaptchaVerifier.PageBridge) shadowOf(slider).getJavascriptInterface("verifyBridge")).pass("t", "validate-1");
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取验证码成功"));
        ((EditText) activity.findViewById(R.id.msgCode)).setText("654321");
        activity.findViewById(R.id.phonenum_login).performClick();
        idle();
        // The account the SDK reports shows that the code login went through for the number typed.
        assertEquals("13800000003", LoginSdkManager.getLoginHelper().getUserAccount());
        assertTrue(activity.isFinishing());
        assertEquals("com.jd.pglogin.loginsuccess",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
