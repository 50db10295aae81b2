/*
 * Covers the SMS-code login inside LoginActivity: switching to the SMS fragment, requesting a
 * code, the slider on repeated requests, number checks, the country picker and a late dialog.
 * startSms builds the activity through a controller kept in a field, so that @After can destroy
 * it; every test calls startSms first. requestCode types the number, taps the send button, idles
 * the looper and returns the activity start it caused. A null return means the fragment started
 * nothing. The @Before login resets the per-number request count that the SDK would otherwise
 * carry from test to test.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.CaptchaVerifier;
import com.jd.push.CountryModel;
import com.jd.push.LoginSdkManager;
import com.jd.verify.common.VerifyWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginFragmentTest {
    /**
     * Set by startSms and destroyed after each test; it is null if a test never calls startSms,
     * and destroy() would then throw.
     */
    private ActivityController<LoginActivity> controller;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void freshLogin() {
        // a login on the device ends the run of code requests of an earlier test
        LoginSdkManager.getLoginHelper().loginWithToken("sms-test", QrLoginTest.IGNORE);
        idle();
    }

    private LoginActivity startSms() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        // LoginActivity opens on another fragment; this click replaces it with the SMS fragment,
        // and idle lets the transaction run.
        controller.get().findViewById(R.id.phone_login).performClick();
        idle();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private static Intent requestCode(Activity activity, String phone) {
        ((EditCancelView) activity.findViewById(R.id.edt_phone)).setContent(phone);
        activity.findViewById(R.id.phoneLogin_getMsg).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by its own tap, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void codeIsSentAndTheCheckScreenOpensWithTheWait() {
        LoginActivity activity = startSms();
        Intent check = requestCode(activity, "13900000001");
        assertEquals(JDPhoneNumCheckMsgActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("13900000001", check.getStringExtra("phoneNum"));
        assertEquals("86", check.getStringExtra("countryCode"));
        // The wait arrives here as 60, unlike the 60000 of the registration flow, and the default
        // -1 makes a missing extra fail.
        assertEquals(60, check.getIntExtra("pwdExpireTime", -1));
        // a number without an account yet: the check screen asks before registering it
        assertFalse(check.getBooleanExtra("hasRegister", true));

        // asking again at once: the service refuses, the screen opens with the wait that is left
        Intent again = requestCode(activity, "13900000001");
        // At least 58 allows up to two units to have passed between the two requests.
        assertTrue(again.getIntExtra("pwdExpireTime", -1) >= 58);
        assertEquals("发送过于频繁，请稍后再试", again.getStringExtra("msg"));
    }

    @Test
    public void thirdRequestPassesTheSliderFirst() {
        LoginActivity activity = startSms();
        requestCode(activity, "13900000002");
        requestCode(activity, "13900000002");
        // The third request for the same number starts no screen; the slider dialog opens instead.
        assertNull(requestCode(activity, "13900000002"));
        Dialog slider = ShadowDialog.getLatestDialog();
        VerifyWebView page = PasswordLoginFragmentTest.find(slider.getWindow().getDecorView(), VerifyWebView.class);
        // The sid in the slider page URL must come back in the check screen's intent at 316,
        // together with the token handed to the bridge.
        String sid = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("sid");
        ((CaptchaVerifier.PageBridge) shadowOf(page).getJavascriptInterface("verifyBridge")).pass("slide-token", "v");
        idle();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(sid, check.getStringExtra("sid"));
        assertEquals("slide-token", check.getStringExtra("token"));
        assertFalse(slider.isShowing());
    }

    @Test
    public void malformedNumbersAreRefused() {
        LoginActivity activity = startSms();
        EditCancelView phone = (EditCancelView) activity.findViewById(R.id.edt_phone);
        ((ViewGroup) phone).getChildAt(1).performClick(); // the clear button
        // An empty number and a five-digit number are both refused before any request, each with
        // its own toast, and nothing is started.
        assertNull(requestCode(activity, ""));
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(requestCode(activity, "12345"));
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalArrivingAfterTheScreenClosedShowsNoDialog() {
        LoginActivity activity = startSms();
        // The SMS fragment sits in login_layout after startSms, and the cast fails if another
        // fragment is there.
        SmsLoginFragment sms = (SmsLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_layout);
        // The dialog shown before finish is the reference: if showSimpleDialog opened one on the
        // finishing activity, the latest dialog would change.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.finish();
        // what the send-code reply 0x7b to 0x7e shows
        ReflectionHelpers.callInstanceMethod(sms, "showSimpleDialog",
                ReflectionHelpers.ClassParameter.from(String.class, "请稍后再试"),
                ReflectionHelpers.ClassParameter.from(String.class, "确定"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickedCountryIsShownAndUsed() {
        LoginActivity activity = startSms();
        activity.findViewById(R.id.select_country).performClick();
        // The picker is started for a result, and its intent is the request that receiveResult
        // answers at 355.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickCountryActivity.class.getName(), pick.getComponent().getClassName());

        CountryModel us = new CountryModel();
        us.setName("美国");
        us.setCode("1");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CountryModel", us));
        idle();
        // The picked country is shown as its name followed by its code in parentheses with a plus
        // sign.
        assertEquals("美国(+1)", ((TextView) activity.findViewById(R.id.country_txt)).getText().toString());
        assertEquals("1", requestCode(activity, "2025550123").getStringExtra("countryCode"));
    }
}
