/*
 * Drives LoginActivity under Robolectric. start builds and sets up the screen, then idles the main
 * looper so posted work such as fragment commits and dialogs has run. Every click or broadcast
 * below is followed by another idle for the same reason. The tests cover switching between the two
 * login fragments, the intents the screen sends out, and the broadcasts that end it with
 * RESULT_OK. Login state lives in LoginSdkManager's helper.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.push.LoginSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set by start and used by destroy after each test, so every test must call start.
     */
    private ActivityController<LoginActivity> controller;

    private LoginActivity start() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void destroy() {
        // the WeChat receiver is kept in statics until the screen is destroyed
        controller.destroy();
    }

    @Test
    public void opensPasswordLoginWithoutAbsentAppsAndSwitchesToSms() {
        LoginActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_PhoneLogInFragment")
                instanceof PasswordLoginFragment);
        // neither WeChat nor the partner app is installed: their entries and the block are hidden
        assertEquals(View.GONE, activity.findViewById(R.id.weixin_login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.jd_thridlogin_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.third_login_layout).getVisibility());

        // phone_login puts SmsLoginFragment in login_layout, and pwd_login below swaps
        // PasswordLoginFragment back in.
        activity.findViewById(R.id.phone_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_layout) instanceof SmsLoginFragment);
        activity.findViewById(R.id.pwd_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_layout) instanceof PasswordLoginFragment);
    }

    @Test
    public void customerServicePrivacyAndClose() {
        LoginActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.customer_service).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        activity.findViewById(R.id.privacy_agreement).performClick();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.shop.example/help/app/private_policy.html", web.getStringExtra("url"));

        // Closing is expected to finish the screen with RESULT_CANCELED.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    @Test
    public void loginSuccessBroadcastClosesTheScreenWithOk() {
        LoginActivity activity = start();
        // The idle that follows lets the broadcast reach the screen's receiver.
        LoginSdkManager.sendLoginSuccessBroadcast();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void onlyTheAppsOwnBroadcastsLogIn() throws Exception {
        LoginActivity activity = start();
        // A second installed package gives a context that can send the same actions from outside
        // the app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        Context otherApp = activity.createPackageContext("com.example.other", 0);
        otherApp.sendBroadcast(new Intent("com.jd.pglogin.loginsuccess"));
        otherApp.sendBroadcast(new Intent("com.jd.pglogin.jdloginreceiver").putExtra("thirdToken", "other-1"));
        // After both broadcasts from the other package the screen is still open, so its receivers
        // are expected to ignore them.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // The same token action sent from the app's own context is expected to log in and finish
        // with OK.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.jd.pglogin.jdloginreceiver").putExtra("thirdToken", "own-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wechatAuthCodeLogsIn() {
        LoginActivity activity = start();
        Intent result = new Intent("wxloginreceiver");
        result.putExtra("type", 1);
        result.putExtra("errCode", 0);
        result.putExtra("code", "wx-code-1");
        result.putExtra("state", "jdlogin");
        // Sent with the permission string, so only receivers holding it get the result. errCode 0
        // with a code and a state is the success case.
        activity.sendBroadcast(result, "pg_permission.self_broadcast");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The account is expected to be the auth code with a "wx_" prefix.
        assertEquals("wx_wx-code-1", LoginSdkManager.getLoginHelper().getUserAccount());
    }

    @Test
    public void cancelledWechatResultKeepsTheScreen() {
        LoginActivity activity = start();
        Intent result = new Intent("wxloginreceiver");
        result.putExtra("type", 1);
        // errCode -2 with no code is expected to leave the screen open.
        result.putExtra("errCode", -2);
        activity.sendBroadcast(result, "pg_permission.self_broadcast");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void accountChosenInTheSharedAccountSheetLogsIn() {
        for (int i = 1; i <= 3; i++) {
            // Three earlier token logins are what make the shared-account sheet appear when the
            // screen starts.
            LoginSdkManager.getLoginHelper().loginWithToken("share-" + i, QrLoginTest.IGNORE);
        }
        LoginActivity activity = start();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareAppsDialog);
        ViewGroup tags = (ViewGroup) sheet.findViewById(R.id.size_flow_layout);
        // The second tag is selected, and its username text is what the account is expected to
        // become after the login button is tapped.
        tags.getChildAt(1).performClick();
        String chosen = ((TextView) tags.getChildAt(1).findViewById(R.id.username)).getText().toString();
        sheet.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, LoginSdkManager.getLoginHelper().getUserAccount());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
