/*
 * Checks that LoginSdkManager hands out one shared WJLoginHelper and that refreshA2 reacts to the
 * login state. The main looper has to be idled after each refresh, because the result is shown as
 * a toast posted to it. Toasts are reset first so that a toast from app start cannot be mistaken
 * for one caused by this test.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jd.wjloginclient.QrLoginTest;

import jd.wjlogin_sdk.common.WJLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginSdkManagerTest {

    @Test
    public void sharedHelperKeepsTheLoginAndRefreshesA2() {
        shadowOf(Looper.getMainLooper()).idle(); // PGApp's own refresh at start
        ShadowToast.reset();
        WJLoginHelper helper = LoginSdkManager.getLoginHelper();
        // A null context must still return the same shared helper instance.
        assertSame(helper, LoginSdkManager.getLoginHelperWithContext(null));
        // Clearing the local state makes sure the first refresh runs with no login.
        helper.clearLocalOnlineState();
        assertFalse(helper.hasLogin());
        LoginSdkManager.refreshA2();
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh runs while logged out, and the test expects no toast at all from it.
        assertNull(ShadowToast.getTextOfLatestToast()); // a refusal is not shown

        // A token login must leave both a login and an A2, and the value is kept so the refresh
        // can be shown to replace it.
        helper.loginWithToken("token-a2", QrLoginTest.IGNORE);
        String a2 = helper.getA2();
        assertTrue(helper.hasLogin() && helper.isExistsA2());
        LoginSdkManager.refreshA2();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("刷新A2成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(a2, helper.getA2());
    }
}
