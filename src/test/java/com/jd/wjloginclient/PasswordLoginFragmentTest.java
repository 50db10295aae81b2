/*
 * Robolectric tests for password login on LoginActivity, all going through the SDK helper from
 * LoginSdkManager. register prepares an account with the SDK's message-code and set-password
 * calls. start builds the activity and keeps its controller so the After method can destroy it,
 * and login fills both fields, taps the button and drains the main looper. The tests cover a
 * successful login that is remembered on the next screen, an empty password refused before
 * sending, and a run of wrong passwords that brings a captcha dialog and then an offer to recover
 * the password.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.CaptchaVerifier;
import com.jd.push.LoginSdkManager;
import com.jd.verify.common.VerifyWebView;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginFragmentTest {
    /**
     * The tests read login results from this helper's state (account, pin) rather than from
     * callbacks.
     */
    private final WJLoginHelper sdk = LoginSdkManager.getLoginHelper();
    /**
     * Set by start; each test calls start at least once, so the After method always has a
     * controller to destroy.
     */
    private ActivityController<LoginActivity> controller;

    /** An account made the way registration makes it: code sent, code checked, password set. */
    private void register(String phone, String password) {
        OnCommonCallback common = QrLoginTest.IGNORE;
        sdk.getMessageCode(phone, "86", QrLoginTest.IGNORE_DATA);
        // "123456" is the code these tests use as the correct one, here and in the SMS login
        // tests.
        sdk.checkMessageCode(phone, "123456", common);
        sdk.setLoginPassword(phone, password, common);
        // a login on the device ends any run of failed password logins of an earlier test
        sdk.loginWithToken("fresh", common);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity start() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private static void login(Activity activity, String account, String password) {
        ((EditCancelView) activity.findViewById(R.id.edt_phone)).setContent(account);
        ((EditCancelView) activity.findViewById(R.id.edt_pwd)).setContent(password);
        // The click leads to an SDK call whose result is posted; idling lets it reach the screen
        // before any assertion.
        activity.findViewById(R.id.login).performClick();
        idle();
    }

    @Test
    public void registeredAccountLogsInAndIsOfferedNextTime() {
        register("13800000001", "secret1");
        LoginActivity activity = start();
        login(activity, "13800000001", "secret1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13800000001", sdk.getUserAccount());
        assertNotNull(sdk.getPin());
        // The first screen is destroyed before start replaces the controller field, so the After
        // method then destroys only the second one.
        controller.destroy();

        LoginActivity again = start();
        // A prefilled account field shows that the last successful account is offered again.
        assertEquals("13800000001", ((EditCancelView) again.findViewById(R.id.edt_phone)).getContent());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginActivity activity = start();
        login(activity, "13800000002", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordsLeadToCaptchaAndThenToPasswordRecovery() {
        register("13800000003", "secret3");
        LoginActivity activity = start();
        // The first two wrong passwords only bring the mismatch toast; the third attempt behaves
        // differently below.
        login(activity, "13800000003", "wrong1");
        login(activity, "13800000003", "wrong2");
        assertEquals("账户名与密码不匹配，请重新输入", ShadowToast.getTextOfLatestToast());

        // third try: the service asks for a captcha first
        login(activity, "13800000003", "wrong3");
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The captcha page is a VerifyWebView inside the dialog's window, so it is found by
        // walking the decor view with find.
        VerifyWebView page = find(captcha.getWindow().getDecorView(), VerifyWebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://verify.example/captcha.html?sid="));
        ((CaptchaVerifier.PageBridge) shadowOf(page).getJavascriptInterface("verifyBridge")).pass("tok", "");
        // Calling pass on the bridge the page registered as verifyBridge acts as the page
        // reporting a solved captcha; the login goes on only once the looper runs.
        idle();
        assertFalse(captcha.isShowing());

        // still wrong: the third failure offers to find the password
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("密码或账号不正确", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button; clicking it starts the web screen with a
        // password-recovery URL while the login screen stays open.
        offer.findViewById(android.R.id.button1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").startsWith("https://login.shop.example/cgi-bin/m/mfindpwd?"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Depth-first search that checks root itself first, then its children in index order; returns
     * the first view of the given type, or null when there is none, including when root is a plain
     * View of another type.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
