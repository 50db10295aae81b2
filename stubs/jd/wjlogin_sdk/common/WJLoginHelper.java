// Stand-in for the login service SDK (jd.wjlogin_sdk.common.WJLoginHelper). Not the real SDK and
// no server: it decides each request from the input it is given and keeps accounts, sent SMS codes,
// QR keys and the login (account, pin, A2) in memory. A well-formed request succeeds; a malformed
// one gets onError, a refused one onFail (or the callback's fail processor) with a reply code.
// Outcomes arrive on the main thread. Reply codes used here: 0x04 malformed number, 0x06 wrong or
// unknown account, 0x0b captcha or slider needed, 22 number already bound, 23 wrong SMS code,
// 31 code sent too recently, 1/11/12 not possible / not logged in / bad key, 54/55 QR key not yet
// confirmed / expired.
package jd.wjlogin_sdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import jd.wjlogin_sdk.common.listener.CallbackInvoker;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.model.ClientInfo;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.QRCodeScannedResult;
import jd.wjlogin_sdk.model.ReqJumpTokenResp;
import jd.wjlogin_sdk.model.ReqQRCodeResp;
import jd.wjlogin_sdk.model.ShareAppsInfo;
import jd.wjlogin_sdk.model.SuccessResult;
import jd.wjlogin_sdk.model.WXTokenInfo;
import jd.wjlogin_sdk.util.MD5;

public class WJLoginHelper {
    /** Seconds before another SMS code may be sent to the same number. */
    private static final int SMS_WAIT_SECONDS = 60;
    private static final long QR_KEY_LIFETIME_MS = 120000;
    /** Failed password logins after which a captcha is asked for. */
    private static final int CAPTCHA_AFTER_FAILURES = 2;
    private static final String COUNTRY_JSON = "{\"*\":[{\"中国\":\"86\"},{\"中国香港\":\"852\"},{\"中国澳门\":\"853\"},"
            + "{\"中国台湾\":\"886\"}],\"A\":[{\"澳大利亚\":\"61\"}],\"D\":[{\"德国\":\"49\"}],\"F\":[{\"法国\":\"33\"}],"
            + "\"H\":[{\"韩国\":\"82\"}],\"J\":[{\"加拿大\":\"1\"}],\"M\":[{\"美国\":\"1\"},{\"马来西亚\":\"60\"}],"
            + "\"R\":[{\"日本\":\"81\"}],\"X\":[{\"新加坡\":\"65\"},{\"新西兰\":\"64\"}],\"Y\":[{\"英国\":\"44\"},{\"意大利\":\"39\"}]}";

    private static class Account {
        String name;
        String countryCode;
        String pwdMd5;
        String pin;
    }

    private final Context appContext;
    private final ClientInfo clientInfo;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    /** number -> time the last SMS code was sent */
    private final Map<String, Long> sentCodes = new HashMap<>();
    private final Set<String> verifiedNumbers = new HashSet<>();
    private final Map<String, Long> qrKeys = new HashMap<>();
    private final Set<String> confirmedQrKeys = new HashSet<>();
    private final List<Account> deviceAccounts = new ArrayList<>();
    private WJLoginExtendProxy extendProxy;
    private int develop;
    private int failedLogins;
    private String captchaSid;
    /** SMS-code and registration sid requests since the last login or passed slider. */
    private int codeRequests;
    private String sliderSid;

    private Account current;
    private String a2;
    private String lastAccount;
    private String lastCountryCode;

    private WJLoginHelper(Context context, ClientInfo clientInfo) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.clientInfo = clientInfo;
    }

    public static WJLoginHelper createInstance(Context context, ClientInfo clientInfo, boolean isDebug) {
        return new WJLoginHelper(context, clientInfo);
    }

    public void setWJLoginExtendProxy(WJLoginExtendProxy proxy) {
        this.extendProxy = proxy;
    }

    public void setDevelop(int develop) {
        this.develop = develop;
    }

    /** Loads the service's settings; the stand-in has none to load. */
    public void getLoginConfig() {
    }

    /** From the service's settings; the stand-in has none, so callers use their own pages. */
    public String getAgreementUrl() {
        return null;
    }

    public String getPolicyUrl() {
        return null;
    }

    // ---------------------------------------------------------------- login state

    public String getPin() {
        return current == null ? null : current.pin;
    }

    public String getA2() {
        return current == null ? null : a2;
    }

    public boolean isExistsA2() {
        return current != null && !TextUtils.isEmpty(a2);
    }

    public boolean hasLogin() {
        return current != null;
    }

    public String getUserAccount() {
        return lastAccount;
    }

    public String getCountryCode() {
        return lastCountryCode;
    }

    public String getLocalCountryCode() {
        return COUNTRY_JSON;
    }

    public void clearLocalOnlineState() {
        current = null;
        a2 = null;
    }

    public void refreshA2(OnCommonCallback callback) {
        if (current == null) {
            CallbackInvoker.fail(callback, fail(11, "请先登录"));
        } else {
            a2 = newToken();
            CallbackInvoker.success(callback);
        }
    }

    public void sendGetCountryCodeList(OnDataCallback callback) {
        CallbackInvoker.success(callback, new SuccessResult(0, COUNTRY_JSON));
    }

    // ---------------------------------------------------------------- password login

    /**
     * Types 1 (register), 3 (SMS login) and 4 (password login) exist. A password login asks for a
     * captcha (fail, sid in getStrVal) once two password logins in a row failed; from the third
     * code request (types 1 and 3) since the last login, a slider is asked for the same way.
     */
    public void getCaptchaSid(int type, OnCommonCallback callback) {
        if (type < 1 || type > 4) {
            CallbackInvoker.error(callback, new ErrorResult(-1, "参数错误"));
        } else if (type == 4 && failedLogins >= CAPTCHA_AFTER_FAILURES) {
            captchaSid = newToken();
            CallbackInvoker.fail(callback, new FailResult((byte) 0x0b, "需要验证", captchaSid, 0, noJump()));
        } else if (type != 4 && ++codeRequests > 2) {
            sliderSid = newToken();
            CallbackInvoker.fail(callback, new FailResult((byte) 0x0b, "需要验证", sliderSid, 0, noJump()));
        } else {
            CallbackInvoker.success(callback);
        }
    }

    public void JDLoginWithPasswordNew(String account, String pwdMd5, String sid, String token, OnLoginCallback callback) {
        if (TextUtils.isEmpty(account) || pwdMd5 == null || !pwdMd5.matches("[0-9a-f]{32}")) {
            CallbackInvoker.error(callback, new ErrorResult(-1, "账号或密码格式错误"));
            return;
        }
        if (failedLogins >= CAPTCHA_AFTER_FAILURES
                && (captchaSid == null || !captchaSid.equals(sid) || TextUtils.isEmpty(token))) {
            CallbackInvoker.fail(callback, fail(0x0b, "请完成验证"));
            return;
        }
        Account a = accounts.get(account);
        if (a == null || !pwdMd5.equals(a.pwdMd5)) {
            failedLogins++;
            CallbackInvoker.fail(callback, fail(0x06, "账户名与密码不匹配，请重新输入"));
            return;
        }
        logIn(a);
        CallbackInvoker.success(callback);
    }

    // ---------------------------------------------------------------- SMS login

    public void sendMsgCodeForPhoneNumLogin4JD(String phone, String countryCode, String sid, String token,
                                               OnDataCallback<SuccessResult> callback) {
        if (!isPhone(phone, countryCode)) {
            CallbackInvoker.fail(callback, fail(0x04, "手机号格式错误"));
            return;
        }
        if (!sliderPassed(sid, token)) {
            CallbackInvoker.fail(callback, fail(0x0b, "请完成验证"));
            return;
        }
        int wait = secondsToWait(phone);
        if (wait > 0) {
            CallbackInvoker.fail(callback, new FailResult((byte) 31, "发送过于频繁，请稍后再试", null, wait, noJump()));
            return;
        }
        sentCodes.put(phone, System.currentTimeMillis());
        if (accounts.containsKey(phone)) {
            CallbackInvoker.success(callback, new SuccessResult(SMS_WAIT_SECONDS, null));
        } else {
            // The code is sent; the number has no account yet.
            CallbackInvoker.fail(callback, new FailResult((byte) 0x06, "该手机号未注册", null, SMS_WAIT_SECONDS, noJump()));
        }
    }

    /** A number without an account gets one on its first SMS login. */
    public void checkMsgCodeForPhoneNumLogin4JD(String phone, String code, String countryCode, OnLoginCallback callback) {
        if (!isCodeFor(phone, code)) {
            CallbackInvoker.fail(callback, fail(23, "短信验证码错误"));
            return;
        }
        sentCodes.remove(phone);
        logIn(accountFor(phone, countryCode));
        CallbackInvoker.success(callback);
    }

    public void checkHistory4JDPhoneNumLoginNew(String phone, String countryCode, String input, OnCommonCallback callback) {
        if (TextUtils.isEmpty(input)) {
            CallbackInvoker.fail(callback, fail(0x04, "请输入信息"));
        } else {
            logIn(accountFor(phone, countryCode));
            CallbackInvoker.success(callback);
        }
    }

    public void isNeedVerifyForPhoneNumLogin(String phone, String countryCode, OnDataCallback callback) {
        if (!isPhone(phone, countryCode)) {
            CallbackInvoker.fail(callback, fail(0x04, "手机号格式错误"));
        } else {
            CallbackInvoker.success(callback, new SuccessResult(0, ""));
        }
    }

    public void sendMsgCodeForPhoneNumLogin(String phone, String countryCode, String sid, String sig, OnDataCallback callback) {
        sendCode(phone, countryCode, callback);
    }

    public void checkMsgCodeForPhoneNumLogin(String phone, String code, String countryCode, OnCommonCallback callback) {
        if (!isCodeFor(phone, code)) {
            CallbackInvoker.fail(callback, fail(23, "短信验证码错误"));
        } else {
            sentCodes.remove(phone);
            logIn(accountFor(phone, countryCode));
            CallbackInvoker.success(callback);
        }
    }

    public void setPasswordForPhoneNumLogin(String phone, String password, String countryCode, OnCommonCallback callback) {
        Account a = accounts.get(phone);
        if (a == null || current != a) {
            CallbackInvoker.fail(callback, fail(11, "请先登录"));
        } else if (password == null || password.length() < 6) {
            CallbackInvoker.fail(callback, fail(0x04, "密码不能小于六位数"));
        } else {
            a.pwdMd5 = MD5.encrypt32(password);
            CallbackInvoker.success(callback);
        }
    }

    // ---------------------------------------------------------------- registration

    public void checkSlideAndPhoneNum(String validate, String sid, String phone, String countryCode, boolean check,
                                      OnCommonCallback callback) {
        if (!isPhone(phone, countryCode)) {
            CallbackInvoker.fail(callback, fail(0x04, "手机号格式错误"));
        } else if (!sliderPassed(sid, validate)) {
            CallbackInvoker.fail(callback, fail(0x0b, "请完成验证"));
        } else if (accounts.containsKey(phone)) {
            CallbackInvoker.fail(callback, fail(22, "该手机号已绑定其他账号"));
        } else {
            CallbackInvoker.success(callback);
        }
    }

    public void getMessageCode(String phone, String countryCode, OnDataCallback<SuccessResult> callback) {
        sendCode(phone, countryCode, callback);
    }

    public void getMessageCode(String phone, OnDataCallback<SuccessResult> callback) {
        sendCode(phone, "86", callback);
    }

    /** Frees a bound number for a new account and sends it a code. */
    public void unBindPhoneNum(String phone, String countryCode, OnDataCallback<SuccessResult> callback) {
        if (!accounts.containsKey(phone) && !sentCodes.containsKey(phone)) {
            CallbackInvoker.fail(callback, fail(1, "该手机号未绑定"));
            return;
        }
        accounts.remove(phone);
        sendCode(phone, countryCode, callback);
    }

    public void unBindPhoneNum(String phone, OnDataCallback<SuccessResult> callback) {
        unBindPhoneNum(phone, "86", callback);
    }

    public void checkMessageCode(String phone, String code, OnCommonCallback callback) {
        if (!isCodeFor(phone, code)) {
            CallbackInvoker.fail(callback, fail(23, "短信验证码错误"));
        } else {
            sentCodes.remove(phone);
            verifiedNumbers.add(phone);
            CallbackInvoker.success(callback);
        }
    }

    /** Creates the account of a number whose SMS code was checked. */
    public void setLoginPassword(String phone, String password, OnCommonCallback callback) {
        if (!verifiedNumbers.contains(phone)) {
            CallbackInvoker.fail(callback, fail(1, "请先验证手机号"));
        } else if (password == null || password.length() < 6 || password.length() > 20) {
            CallbackInvoker.fail(callback, fail(25, "密码长度应为6-20位"));
        } else {
            verifiedNumbers.remove(phone);
            Account a = accountFor(phone, "86");
            a.pwdMd5 = MD5.encrypt32(password);
            CallbackInvoker.success(callback);
        }
    }

    // ---------------------------------------------------------------- other ways in

    /** The partner app counts as installed when some other app opens its address. */
    public boolean isJDAppInstalled() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jdmobile://virtual"));
        for (ResolveInfo info : appContext.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null && !appContext.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isJDAppSupportAPI() {
        return isJDAppInstalled();
    }

    public void openJDApp(Context context, String url, OnCommonCallback callback) {
        if (!isJDAppInstalled()) {
            CallbackInvoker.fail(callback, fail(1, "未安装客户端"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        CallbackInvoker.success(callback);
    }

    /** The accounts that logged in on this device before. */
    public void getShareLoginApps(OnDataCallback callback) {
        if (deviceAccounts.isEmpty()) {
            CallbackInvoker.fail(callback, fail(1, "没有可共享登录的账号"));
            return;
        }
        List<ShareAppsInfo> list = new ArrayList<>();
        for (Account a : deviceAccounts) {
            list.add(new ShareAppsInfo(a.pin, "", a.name, a.name));
        }
        CallbackInvoker.success(callback, list);
    }

    public void shareLogin(String key, OnCommonCallback callback) {
        for (Account a : deviceAccounts) {
            if (a.pin.equals(key)) {
                logIn(a);
                CallbackInvoker.success(callback);
                return;
            }
        }
        CallbackInvoker.fail(callback, fail(1, "账号已失效"));
    }

    public void wxLogin(WXTokenInfo info, OnCommonCallback callback) {
        if (info == null || TextUtils.isEmpty(info.getCode())) {
            CallbackInvoker.error(callback, new ErrorResult(-1, "授权码为空"));
        } else {
            logIn(accountFor("wx_" + info.getCode(), null));
            CallbackInvoker.success(callback);
        }
    }

    public void loginWithToken(String token, OnCommonCallback callback) {
        tokenLogin("app_", token, callback);
    }

    public void bindAccountLogin(String token, OnCommonCallback callback) {
        tokenLogin("bind_", token, callback);
    }

    public void h5BackToApp(String token, OnCommonCallback callback) {
        tokenLogin("h5_", token, callback);
    }

    /** The token that carries the login into a web page; the JSON names where to go. */
    public void reqJumpToken(String json, OnDataCallback callback) {
        if (current == null) {
            CallbackInvoker.fail(callback, fail(11, "请先登录"));
            return;
        }
        try {
            new JSONObject(json);
            CallbackInvoker.success(callback, new ReqJumpTokenResp("https://plogin.example/jump", newToken()));
        } catch (JSONException e) {
            CallbackInvoker.error(callback, new ErrorResult(-1, "参数错误"));
        }
    }

    // ---------------------------------------------------------------- QR login

    public void reqQRCodePicture(int appId, byte type, OnDataCallback<ReqQRCodeResp> callback) {
        String key = newToken();
        qrKeys.put(key, System.currentTimeMillis());
        CallbackInvoker.success(callback, new ReqQRCodeResp(key, picture(key)));
    }

    public void refreshQRCodePicture(String key, int appId, byte type, OnDataCallback<ReqQRCodeResp> callback) {
        qrKeys.remove(key);
        reqQRCodePicture(appId, type, callback);
    }

    /** Succeeds (and logs in) once another device confirmed the key. */
    public void verifyQRCode(String key, byte type, OnCommonCallback callback) {
        Long issued = qrKeys.get(key);
        if (issued == null || System.currentTimeMillis() - issued > QR_KEY_LIFETIME_MS) {
            CallbackInvoker.fail(callback, fail(55, "二维码已过期"));
        } else if (confirmedQrKeys.remove(key)) {
            qrKeys.remove(key);
            logIn(accountFor("qr_" + key, null));
            CallbackInvoker.success(callback);
        } else {
            CallbackInvoker.fail(callback, fail(54, "等待确认"));
        }
    }

    public void confirmQRCodeScanned(String key, OnDataCallback<QRCodeScannedResult> callback) {
        if (current == null) {
            CallbackInvoker.fail(callback, fail(11, "请先登录"));
        } else if (TextUtils.isEmpty(key)) {
            CallbackInvoker.fail(callback, new FailResult((byte) 12, "二维码无效", new QRCodeScannedResult("", "", (byte) -1, "")));
        } else {
            CallbackInvoker.success(callback, new QRCodeScannedResult("", "请确认是否登录", (byte) 0, "确认登录"));
        }
    }

    public void confirmQRCodeLogined(String key, OnCommonCallback callback) {
        confirmQRCodeLogined(key, a2, getPin(), callback);
    }

    public void confirmQRCodeLogined(String key, String a2, String pin, OnCommonCallback callback) {
        if (current == null || TextUtils.isEmpty(a2) || !TextUtils.equals(pin, current.pin)) {
            CallbackInvoker.fail(callback, fail(11, "请先登录"));
        } else if (TextUtils.isEmpty(key)) {
            CallbackInvoker.fail(callback, fail(12, "二维码无效"));
        } else {
            confirmedQrKeys.add(key);
            CallbackInvoker.success(callback);
        }
    }

    public void cancelQRCodeLogined(String key, OnCommonCallback callback) {
        confirmedQrKeys.remove(key);
        CallbackInvoker.success(callback);
    }

    // ---------------------------------------------------------------- internals

    private void sendCode(String phone, String countryCode, OnDataCallback callback) {
        if (!isPhone(phone, countryCode)) {
            CallbackInvoker.fail(callback, fail(0x04, "手机号格式错误"));
            return;
        }
        int wait = secondsToWait(phone);
        if (wait > 0) {
            CallbackInvoker.fail(callback, new FailResult((byte) 31, "发送过于频繁，请稍后再试", null, wait, noJump()));
            return;
        }
        sentCodes.put(phone, System.currentTimeMillis());
        CallbackInvoker.success(callback, new SuccessResult(SMS_WAIT_SECONDS, null));
    }

    private void tokenLogin(String prefix, String token, OnCommonCallback callback) {
        if (TextUtils.isEmpty(token)) {
            CallbackInvoker.error(callback, new ErrorResult(-1, "token为空"));
        } else {
            logIn(accountFor(prefix + token, null));
            CallbackInvoker.success(callback);
        }
    }

    /** True when no slider is pending, or the request carries its sid and a token. */
    private boolean sliderPassed(String sid, String token) {
        if (sliderSid == null) {
            return true;
        }
        if (sliderSid.equals(sid) && !TextUtils.isEmpty(token)) {
            sliderSid = null;
            codeRequests = 0;
            return true;
        }
        return false;
    }

    private int secondsToWait(String phone) {
        Long sent = sentCodes.get(phone);
        if (sent == null) {
            return 0;
        }
        long left = SMS_WAIT_SECONDS - (System.currentTimeMillis() - sent) / 1000;
        return left > 0 ? (int) left : 0;
    }

    /** A code of six digits for a number that was sent one. */
    private boolean isCodeFor(String phone, String code) {
        return phone != null && sentCodes.containsKey(phone) && code != null && code.matches("\\d{6}");
    }

    /** Mainland numbers: 11 digits starting with 1; elsewhere 5 to 15 digits. */
    private static boolean isPhone(String phone, String countryCode) {
        if (phone == null) {
            return false;
        }
        if (TextUtils.isEmpty(countryCode) || "86".equals(countryCode)) {
            return phone.matches("1\\d{10}");
        }
        return phone.matches("\\d{5,15}");
    }

    private Account accountFor(String name, String countryCode) {
        Account a = accounts.get(name);
        if (a == null) {
            a = new Account();
            a.name = name;
            a.countryCode = TextUtils.isEmpty(countryCode) ? "86" : countryCode;
            a.pin = "pin_" + MD5.encrypt32(name).substring(0, 12);
            accounts.put(name, a);
        }
        return a;
    }

    /** Any login on the device ends a run of failed password logins and of code requests. */
    private void logIn(Account a) {
        failedLogins = 0;
        captchaSid = null;
        codeRequests = 0;
        sliderSid = null;
        current = a;
        a2 = newToken();
        lastAccount = a.name;
        lastCountryCode = a.countryCode;
        if (!deviceAccounts.contains(a)) {
            deviceAccounts.add(a);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static JumpResult noJump() {
        return new JumpResult("", "");
    }

    private static FailResult fail(int code, String message) {
        return new FailResult((byte) code, message, null, 0, noJump());
    }

    /** A plain picture standing in for the QR image of the key. */
    private static byte[] picture(String key) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor((key.hashCode() & 1) == 0 ? Color.BLACK : Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
