/*
 * Drives the phone-registration screens end to end under Robolectric, against the login SDK that
 * LoginSdkManager supplies. Each test builds RegistActivity, accepts its consent dialog and enters
 * a number through enterPhone. It then follows the Intent each screen starts into
 * InputMessageCodeActivity, SetPasswordActivity, LoginActivity or HasBindActivity, building each
 * one by hand. Service replies are posted to the main looper, so every click that reaches the SDK
 * is followed by idle() before anything is asserted. The @Before login clears request state that
 * the tests would otherwise share, because the SDK helper outlives each test.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.CaptchaVerifier;
import com.jd.push.CountryModel;
import com.jd.push.LoginSdkManager;
import com.jd.verify.common.VerifyWebView;
import com.jd.wjloginclient.view.LoginCommonDialog;

import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.util.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * Runs everything queued on the paused main looper, so posted SDK replies and the dialogs or
     * activity starts they trigger happen before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast fails if the id belongs to any view other than an EditCancelView, so only ids of
     * those fields may be passed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditCancelView) activity.findViewById(id)).setContent(text);
    }

    /** Phone entry after the consent layer is accepted; returns the confirm dialog the service's answer opens. */
    private static Dialog enterPhone(RegistActivity activity, String phone) {
        // Precondition: the activity was just set up and nothing else opened a dialog, so the
        // latest dialog is still the consent layer.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof LoginCommonDialog && consent.isShowing());
        consent.findViewById(R.id.regist_layer_pos_button).performClick();
        assertFalse(consent.isShowing());
        type(activity, R.id.regist_editText1, phone);
        // The returned dialog is whatever the reply opened: normally the confirm dialog holding
        // the number, or the unbind dialog for a bound number.
        activity.findViewById(R.id.btn_next).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Before
    public void freshLogin() {
        // a login on the device ends the run of code requests of an earlier test
        LoginSdkManager.getLoginHelper().loginWithToken("regist-test", QrLoginTest.IGNORE);
        idle();
    }

    /**
     * enterPhone sends the first request and the clicks at 71 and 73 send the second and third, so
     * the dialog at 75 is the slider and not a confirm dialog; the dialog enterPhone returns is
     * ignored.
     */
    @Test
    public void thirdTryPassesTheSliderFirst() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        enterPhone(regist, "13700000004");
        regist.findViewById(R.id.btn_next).performClick();
        idle();
        regist.findViewById(R.id.btn_next).performClick();
        idle();
        Dialog slider = ShadowDialog.getLatestDialog();
        // The slider page is a VerifyWebView somewhere in the dialog's view tree, found by the
        // tree search of PasswordLoginFragmentTest.
        VerifyWebView page = PasswordLoginFragmentTest.find(slider.getWindow().getDecorView(), VerifyWebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://verify.example/slider.html?sid="));
        ((CaptchaVerifier.PageBridge) shadowOf(page).getJavascriptInterface("verifyBridge")).pass("t", "validate-1");
        // Calling the page's bridge as the page script would lets the request continue, and only
        // after idle does the confirm dialog with the number appear.
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("13700000004", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void newNumberIsRegisteredThroughCodeAndPassword() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        Dialog confirm = enterPhone(regist, "13700000001");
        assertEquals("13700000001", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, which confirms the number and sends the code
        // request.
        confirm.findViewById(android.R.id.button1).performClick();
        idle();
        Intent codeIntent = shadowOf(regist).getNextStartedActivity();
        // The registration flow hands the wait on as 60000, unlike the 60 that the SMS login flow
        // passes; the default 0 makes a missing extra fail.
        assertEquals(60000, codeIntent.getIntExtra("pwdExpireTime", 0));
        // The default true makes the test fail if the extra is missing, not only if it is true.
        assertFalse(codeIntent.getBooleanExtra("unbind", true));

        InputMessageCodeActivity code = Robolectric.buildActivity(InputMessageCodeActivity.class, codeIntent).setup().get();
        assertEquals("请输入13700000001收到的短信验证码", ((TextView) code.findViewById(R.id.tip)).getText().toString());
        // performClick is used elsewhere on this button, so the check here is on isEnabled and not
        // on the click.
        assertFalse(code.findViewById(R.id.get).isEnabled()); // resend waits for the countdown
        type(code, R.id.input_editText1, "123456");
        code.findViewById(R.id.inputNext).performClick();
        idle();
        Intent pwdIntent = shadowOf(code).getNextStartedActivity();
        // The code screen finishes once it starts the password screen, so back navigation cannot
        // return to it.
        assertTrue(code.isFinishing());

        SetPasswordActivity setPwd = Robolectric.buildActivity(SetPasswordActivity.class, pwdIntent).setup().get();
        type(setPwd, R.id.set_editText1, "abc12345");
        setPwd.findViewById(R.id.complete).performClick();
        idle();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(setPwd).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(setPwd.isFinishing());

        // the new account logs in with its password
        final boolean[] ok = new boolean[1];
        // The login sends the MD5.encrypt32 value of the same password typed at 105, and ok is a
        // one-element array so the anonymous callback can set it; the assertion at 121 passes only
        // if the registration was kept.
        LoginSdkManager.getLoginHelper().JDLoginWithPasswordNew("13700000001", MD5.encrypt32("abc12345"), "", "",
                new OnLoginCallback(new PhoneLoginFailProcessor()) {
                    @Override public void onSuccess() { ok[0] = true; }
                    @Override public void onError(ErrorResult e) { }
                });
        idle();
        assertTrue(ok[0]);
    }

    @Test
    public void boundNumberIsUnboundWithTheWaitInMilliseconds() {
        RegistActivity first = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The first registration of the number is confirmed so the service knows the number before
        // it is bound.
        enterPhone(first, "13700000002").findViewById(android.R.id.button1).performClick();
        idle();
        // a number the service knows as bound: the second registration offers to unbind it
        LoginSdkManager.getLoginHelper().checkMsgCodeForPhoneNumLogin4JD("13700000002", "123456", "86",
                new OnLoginCallback(new PhoneLoginFailProcessor()) {
                    @Override public void onSuccess() { }
                    @Override public void onError(ErrorResult e) { }
                });
        // The check reply must be processed before the second RegistActivity asks about the same
        // number.
        idle();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        Dialog unbind = enterPhone(regist, "13700000002");
        // A positive button reading the unbind label shows the bound-number dialog was opened, not
        // the plain confirm dialog.
        assertEquals("解绑", ((TextView) unbind.findViewById(android.R.id.button1)).getText().toString());
        unbind.findViewById(android.R.id.button1).performClick();
        idle();
        Intent codeIntent = shadowOf(regist).getNextStartedActivity();
        assertEquals(60000, codeIntent.getIntExtra("pwdExpireTime", 0));
        // The default false is the reverse of the one at 93, so each test fails on a missing
        // extra.
        assertTrue(codeIntent.getBooleanExtra("unbind", false));
    }

    @Test
    public void numberAbroadGetsItsCodeResentWithItsCountry() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The click starts the country picker; the intent it started is taken at 152 and answered
        // as if the picker returned the code 853.
        regist.findViewById(R.id.country_txt).performClick();
        CountryModel macau = new CountryModel();
        macau.setCode("853");
        shadowOf(regist).receiveResult(shadowOf(regist).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CountryModel", macau));
        // Eight digits pass the number check here because a country other than the default was
        // picked.
        enterPhone(regist, "66123456").findViewById(android.R.id.button1).performClick();
        idle();
        InputMessageCodeActivity code = Robolectric.buildActivity(InputMessageCodeActivity.class,
                shadowOf(regist).getNextStartedActivity()).setup().get();
        code.findViewById(R.id.get).performClick();
        idle();
        // the service takes the number with its country and only asks to wait for the resend
        assertEquals("发送过于频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedConsentLeavesAndShortInputIsRefused() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // Refusing consent finishes the registration screen at once, with no dialog and no looper
        // turn.
        ShadowDialog.getLatestDialog().findViewById(R.id.regist_layer_cancel_button).performClick();
        assertTrue(regist.isFinishing());

        // The code screen is built from a hand-made intent, so it works without a preceding
        // RegistActivity.
        Intent codeIntent = new Intent().putExtra("phoneNum", "13700000003").putExtra("pwdExpireTime", 60000);
        InputMessageCodeActivity code = Robolectric.buildActivity(InputMessageCodeActivity.class, codeIntent).setup().get();
        code.findViewById(R.id.inputNext).performClick();
        // The empty-code toast is asserted without idle, so that check runs before anything
        // reaches the service.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(code, R.id.input_editText1, "12345");
        code.findViewById(R.id.inputNext).performClick();
        idle();
        // A five-digit code reaches the service and is refused there, and the screen stays open
        // for another try.
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());

        SetPasswordActivity setPwd = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("phoneNumber", "13700000003")).setup().get();
        type(setPwd, R.id.set_editText1, "abc");
        setPwd.findViewById(R.id.complete).performClick();
        // A three-character password is refused locally, again without idle.
        assertEquals("密码不能小于六位数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyOnlyAsksAndTheConfirmLeaves() {
        // The url extra is an empty string, so the screen has no link to open.
        Intent bound = new Intent().putExtra("pin", "user-pin-1").putExtra("url", "");
        HasBindActivity hasBind = Robolectric.buildActivity(HasBindActivity.class, bound).setup().get();
        assertEquals("user-pin-1", ((TextView) hasBind.findViewById(R.id.user_pin)).getText().toString());
        // Both the down and up events are sent, because back handling completes on the key
        // release.
        hasBind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        hasBind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(hasBind.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Only the dialog's positive button finishes the screen; the back key alone does not.
        ask.findViewById(android.R.id.button1).performClick();
        assertTrue(hasBind.isFinishing());

        HasBindActivity again = Robolectric.buildActivity(HasBindActivity.class, bound).setup().get();
        again.findViewById(R.id.goto_login).performClick();
        // Equality with the flag means CLEAR_TOP is the only flag set on the login intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(again).getNextStartedActivity().getFlags());

        // the code and password pages of the registration only ask as well
        Activity[] pages = {
                Robolectric.buildActivity(InputMessageCodeActivity.class, new Intent().putExtra("phoneNum", "13700000005")).setup().get(),
                Robolectric.buildActivity(SetPasswordActivity.class, new Intent().putExtra("phoneNumber", "13700000005")).setup().get()};
        // The same check applies to both pages: back leaves the page open and shows a dialog.
        for (Activity page : pages) {
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(page.isFinishing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
