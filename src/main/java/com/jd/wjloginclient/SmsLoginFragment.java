/*
 * Drives SMS-code login. The user enters a phone number, can pick a country, and taps the
 * get-message button; once a code is sent, JDPhoneNumCheckMsgActivity opens. The tap runs
 * requestMsgCode, then getSessionId, then sendMsgCode. If getCaptchaSid fails with a session id,
 * verifyManager runs a check, and verifyCallback resends using that id and the returned token. The
 * fields phone, countryCode and captchaSid carry state between these asynchronous steps, and
 * JDPhoneNumCheckMsgActivity's static lastSendTimeMillis and waitSeconds carry the resend
 * countdown from one attempt to the next. PhoneLoginFailProcessor hooks route each fail result to
 * a dialog, a toast, a web page or the check-message screen.
 */
package com.jd.wjloginclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.pingou.PGApp;
import com.jd.pingou.R;
import com.jd.pingou.widget.EditCancelView;
import com.jd.push.LogUtils;
import com.jd.push.AppToastUtils;
import com.jd.push.WebExtendedListener;
import com.jd.push.VerifyManager;
import com.jd.push.VerifyResult;
import com.jd.push.CountryModel;
import com.jd.push.LoginWebLauncher;
import com.jd.push.PhoneCheckUtils;
import com.jd.push.LoginSdkManager;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;

import java.util.Iterator;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.SuccessResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginFragment extends com.jd.pingou.BaseFragment implements View.OnClickListener {

    private static final String TAG = SmsLoginFragment.class.getName();
    /**
     * Kept for the life of the fragment. onCreateView inflates it only the first time, and after
     * that it rebinds the same view.
     */
    private View rootView;


    private EditCancelView phoneEdit;
    private Button getMsgButton;

    /**
     * Set in initHelpers from LoginSdkManager. It is used to restore the account, read the country
     * list and make both SMS requests.
     */
    private WJLoginHelper loginHelper;

    private LoginActivity loginActivity;

    //选国码
    private TextView countryText;
    private TextView registText;

    /**
     * The country calling code sent with each SMS request. It starts at "86", restoreAccount
     * overwrites it with the stored code, and setCountry overwrites it after a pick.
     */
    private String countryCode = "86";
    /**
     * requestMsgCode copies the text box into this field, and verifyCallback reuses it. A resend
     * after verification therefore uses the number that was in the box at the time of the tap.
     */
    private String phone = "";
    /**
     * Only getCaptchaSid's onFail writes this field, and verifyCallback.onSuccess reads it to send
     * as the sid.
     */
    private String captchaSid = "";
    View selectCountryView;
    private VerifyManager verifyManager;

    TextView pwdLoginText;

    public static SmsLoginFragment newInstance() {
        return new SmsLoginFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are set up in onCreate, which runs before onCreateView; restoreAccount there
        // depends on loginHelper.
        initHelpers();
    }

    private void initHelpers() {
        // Any setup exception is printed and not rethrown. Fields assigned before the failing step
        // keep their values, and the rest stay unset.
        try {
            loginActivity = (LoginActivity) getActivity();
            loginHelper = LoginSdkManager.getLoginHelper();
            verifyManager=  VerifyManager.getInstance();
            LogUtils.debug(TAG,"verify init");
            verifyManager.init(true);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with the application context and no parent, only once per fragment
        // instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(PGApp.getInstance())
                    .inflate(R.layout.fragment_sms_login,null);
        }
        bindViews(rootView);
        // Runs each time the view is created, so countryCode and the label are reset to the stored
        // country each time.
        restoreAccount();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4097 is the request code that onClick uses when it starts PickCountryActivity. The
        // result code is not checked, so any non-null CountryModel extra is applied.
        if(requestCode== 4097){
            if(data!=null){
                CountryModel country = (CountryModel) data.getSerializableExtra("CountryModel");
                if(country!=null){
                    LogUtils.debug(TAG, "mode.name: "+country.getName() + " mode.code: " + country.getCode());
                    setCountry(country);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * A null country is ignored. Otherwise the method updates both the code used for requests and
     * the label; for example, name "Y" with code "852" shows "Y(+852)".
     */
    private void setCountry(CountryModel country) {
        if (country != null) {
            countryCode = country.getCode();
            countryText.setText(country.getName() + "(+" + country.getCode() + ")");
        }
    }

    private void restoreAccount() {
        // The phone box is prefilled only when the stored account is non-empty and
        // PhoneCheckUtils.isPhoneNumber accepts it; otherwise the box is emptied. An empty stored
        // country code falls back to "86".
        String account = loginHelper.getUserAccount();
        countryCode = TextUtils.isEmpty(loginHelper.getCountryCode()) ? "86" : loginHelper.getCountryCode();
        if (!TextUtils.isEmpty(account) && PhoneCheckUtils.isPhoneNumber(account)) {
            phoneEdit.setContent(account);
        } else {
            phoneEdit.setContent("");
        }
        String cname=lookupCountryName(countryCode);
        countryText.setText(cname + "(+" + countryCode + ")");
    }

    /**
     * Searches the helper's local country JSON, an object whose values are arrays of objects that
     * map a country name to its code, and returns the first name whose code equals code. For
     * example, {"A":[{"Y":"852"}]} with "852" returns "Y". For "86", empty JSON, no match or a
     * parse error it returns 中国.
     */
    private String lookupCountryName(String code){
        String json = loginHelper.getLocalCountryCode();
        String cname="中国";
        if (!TextUtils.isEmpty(json) && !"86".equals(code)) {
            try {
                JSONObject jObject = new JSONObject(json);
                Iterator<String> sIterator = jObject.keys();
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    JSONArray jsonArray = jObject.getJSONArray(key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject clist = jsonArray.getJSONObject(i);
                        Iterator<String> countryIt = clist.keys();
                        while (countryIt.hasNext()) {
                            String countryName = countryIt.next();
                            // A null or empty code never matches, so the search runs to the end
                            // and the default name is returned.
                            if (!TextUtils.isEmpty(code) && code.equals(clist.getString(countryName))) {
                                return countryName;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cname;
    }

    /**
     * All four clickable views send their clicks to this fragment's onClick, which switches on the
     * view id.
     */
    private void bindViews(View view) {
        phoneEdit = (EditCancelView) view.findViewById(R.id.edt_phone);
        getMsgButton = (Button) view.findViewById(R.id.phoneLogin_getMsg);
        countryText = (TextView) view.findViewById(R.id.country_txt);
        registText = (TextView) view.findViewById(R.id.user_regist);
        selectCountryView = view.findViewById(R.id.select_country);
        pwdLoginText=(TextView) view.findViewById(R.id.pwd_login);
        getMsgButton.setOnClickListener(this);
        pwdLoginText.setOnClickListener(this);
        selectCountryView.setOnClickListener(this);
        registText.setOnClickListener(this);
    }

    /**
     * Reads the number when the button is tapped. An empty box shows a toast and sends nothing;
     * the format is not checked here.
     */
    private void requestMsgCode() {
        phone = phoneEdit.getContent();
        if (TextUtils.isEmpty(phone)) {
            AppToastUtils.showToast("手机号码不能为空");
        } else {
            getSessionId();
        }

    }

    private void getSessionId() {
        LogUtils.debug(TAG, " getSessionId");
        showLoading(true);
        // A captcha session is requested first. Success means the code is sent at once with an
        // empty sid and token; a fail that carries a session id starts verification instead.
        loginHelper.getCaptchaSid(3, new OnCommonCallback() {
            @Override
            public void onSuccess() {
                showLoading(false);
                LogUtils.debug(TAG, " getCaptchaSid onSuccess");
                LogUtils.debug(TAG,"getSessionId() countryCode = " + countryCode);
                sendMsgCode(phone, "", "");

            }

            @Override
            public void onError(ErrorResult errorResult) {
                // An error only clears the loading state, so the flow stops with no message to the
                // user.
                showLoading(false);
                LogUtils.debug(TAG, " getCaptchaSid onError");

            }

            @Override
            public void onFail(FailResult failResult) {
                showLoading(false);
                // The sid is stored for verifyCallback.onSuccess. If it is empty, verification is
                // skipped and the flow ends here.
                captchaSid = failResult.getStrVal();
                LogUtils.debug(TAG, " getCaptchaSid onFail:" + captchaSid);
                LogUtils.debug(TAG, " getCaptchaSid onFail code :" + failResult.getReplyCode());
                if(!TextUtils.isEmpty(captchaSid)) {
                    verifyManager.verify(captchaSid, context,
                            LoginSdkManager.getDeviceUuid(), verifyCallback, null);
                }

            }
        });
    }



    /**
     * Sends the login SMS for phoneNum with the current countryCode. sid and token are empty on
     * the direct path and filled after verification, and both are also passed on to the
     * check-message screen. beforeHandleResult clears the loading state.
     */
    private void sendMsgCode(final String phoneNum, final String sid, final String token) {
        showLoading(true);
        loginHelper.sendMsgCodeForPhoneNumLogin4JD(phoneNum, countryCode, sid, token,
                new OnDataCallback<SuccessResult>(new PhoneLoginFailProcessor() {
                    // Offers a two-button dialog. Its confirm button uses the toAcountlogin action
                    // to switch to password login.
                    @Override
                    protected void handle0xb4(FailResult failResult) {
                        super.handle0xb4(failResult);
                        String message = failResult.getMessage();
                        LogUtils.debug(TAG, "getMsg handle0xb4 message" + message +
                                "  code=" + failResult.getReplyCode());
                        showDialog(message, "密码登录", "确定", "toAcountlogin", "");
                    }

                    @Override
                    protected void onCommonHandler(FailResult failResult) {
                        super.onCommonHandler(failResult);
                        LogUtils.debug(TAG, "sendMsgCodeForPhoneNumLogin4JD onCommonHandler countryCode = " + countryCode);
                        // Reply codes 31 and -55 both open the check-message screen with the
                        // server message and the countdown left over from the last recorded send.
                        // They differ only in hasRegister: false for 31 and true for -55. Any
                        // other code is shown as a toast.
                        if (failResult.getReplyCode() == 31) {
                            String message = failResult.getMessage();
                            // Remaining wait = stored waitSeconds minus the whole seconds since
                            // lastSendTimeMillis, clamped at 0. For example, 60 with a send 45,999
                            // ms ago gives 15, and a send 90 s ago gives 0. The stored values are
                            // not updated, so the countdown keeps running from the earlier send.
                            int elapsedSeconds = (int) ((System.currentTimeMillis() - JDPhoneNumCheckMsgActivity.lastSendTimeMillis) / 1000l);
                            int waitSeconds = JDPhoneNumCheckMsgActivity.waitSeconds;
                            int countDownSeconds = waitSeconds - elapsedSeconds;
                            if (countDownSeconds < 0) {
                                countDownSeconds = 0;
                            }
                            openCheckMsgActivity(phoneNum, countryCode, countDownSeconds, false, message,
                                    sid, token);

                            LogUtils.debug(TAG, "getMsg onCommonHandler code=" + failResult.getReplyCode());

                        } else if (failResult.getReplyCode() == -55) {
                            String message = failResult.getMessage();
                            int elapsedSeconds = (int) ((System.currentTimeMillis() - JDPhoneNumCheckMsgActivity.lastSendTimeMillis) / 1000l);
                            int waitSeconds = JDPhoneNumCheckMsgActivity.waitSeconds;
                            int countDownSeconds = waitSeconds - elapsedSeconds;
                            if (countDownSeconds < 0) {
                                countDownSeconds = 0;
                            }

                            openCheckMsgActivity(phoneNum, countryCode, countDownSeconds, true, message,
                                    sid, token);
                            LogUtils.debug(TAG, "getMsg onCommonHandler code=" + failResult.getReplyCode());
                        } else {
                            String message = failResult.getMessage();
                            Toast.makeText(PGApp.getInstance(),message,Toast.LENGTH_SHORT).show();
                            LogUtils.debug(TAG, "getMsg onCommonHandler message" + message +
                                    "  code=" + failResult.getReplyCode());
                        }
                        LogUtils.debug(TAG,"getMessageCode handleBetween0x7bAnd0x7e Message");
                    }

                    @Override
                    protected void accountNotExist(FailResult failResult) {
                        super.accountNotExist(failResult);
                        LogUtils.debug(TAG, "sendMsgCodeForPhoneNumLogin4JD accountNotExist countryCode = " + countryCode);
                        // accountNotExist is recorded like a successful send: it stores the
                        // current time and the server's wait seconds, then opens the check screen
                        // with hasRegister false.
                        JDPhoneNumCheckMsgActivity.lastSendTimeMillis = System.currentTimeMillis();
                        JDPhoneNumCheckMsgActivity.waitSeconds = failResult.getIntVal();
                        openCheckMsgActivity(phoneNum, countryCode, failResult.getIntVal(), false,
                                "", sid, token);
                        LogUtils.debug(TAG, "getMsg onCommonHandler accountNotExist");
                    }

                    @Override
                    protected void handleBetween0x7bAnd0x7e(FailResult failResult) {
                        super.handleBetween0x7bAnd0x7e(failResult);
                        // The message is shown in a single-button dialog, and the left-button and
                        // action logic of showDialog does not apply.
                        showSimpleDialog(failResult.getMessage(), "确定");
                        LogUtils.debug(TAG,"getMessageCode handleBetween0x7bAnd0x7e Message");
                    }
                    @Override
                    protected void handleBetween0x77And0x7a(FailResult failResult) {
                        super.handleBetween0x77And0x7a(failResult);
                        // Without a jump URL the message is toasted. With a URL, only a debug line
                        // is logged here.
                        if(TextUtils.isEmpty(failResult.getJumpResult().getUrl())){
                            Toast.makeText(PGApp.getInstance(),failResult.getMessage(),Toast.LENGTH_SHORT).show();

                        }else{
                            LogUtils.debug(TAG,"getMessageCode handleBetween0x77And0x7a Message");
                        }
                    }
                    @Override
                    protected void onSendMsg(FailResult failResult) {
                        super.onSendMsg(failResult);
                        // Both a jump URL and a token are required. If either is empty the message
                        // is toasted; otherwise buildLoginUrl combines them, and the dialog's
                        // confirm button opens the result through the fengkong action.
                        if(TextUtils.isEmpty(failResult.getJumpResult().getUrl())||TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                            Toast.makeText(PGApp.getInstance(),failResult.getMessage(),Toast.LENGTH_SHORT).show();
                        }else{
                            String url = LoginSdkManager.buildLoginUrl(failResult.getJumpResult().getUrl(),failResult.getJumpResult().getToken());
                            showDialog(failResult.getMessage(), "", "确定", "fengkong", url);
                            LogUtils.debug(TAG,"getMessageCode onSendMsg Message");
                        }
                    }
                    @Override
                    protected void onSendMsgWithoutDialog(FailResult failResult) {
                        super.onSendMsgWithoutDialog(failResult);
                        // Works like onSendMsg, except that the dialog is also skipped when the
                        // built URL comes back empty.
                        if(TextUtils.isEmpty(failResult.getJumpResult().getUrl())||TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                            Toast.makeText(PGApp.getInstance(),failResult.getMessage(),Toast.LENGTH_SHORT).show();
                        }else{
                            String url = LoginSdkManager.buildLoginUrl(failResult.getJumpResult().getUrl(),failResult.getJumpResult().getToken());
                            if(!TextUtils.isEmpty(url)){
                                showDialog(failResult.getMessage(), "", "确定", "fengkong", url);
                            }
                            LogUtils.debug(TAG,"getMessageCode onSendMsgWithoutDialog Message");
                        }
                    }

                }) {
                    @Override
                    public void onSuccess(SuccessResult successResult) {
                        handleSuccess(successResult);
                    }
                    @Override
                    public void onFail(FailResult failResult) {

                    }
                    @Override
                    public void beforeHandleResult() {
                        showLoading(false);
                        LogUtils.debug(TAG,"getMessageCode beforeHandleResult Message");
                    }
                    public void handleSuccess(SuccessResult successResult) {
                        // A null result counts as zero wait seconds. The send time and the wait
                        // are stored statically so that later 31 or -55 failures can work out the
                        // remaining countdown, and then the check screen opens with hasRegister
                        // true.
                        int val = 0;
                        if (successResult != null) {
                            val = successResult.getIntVal();
                        }
                        LogUtils.debug(TAG,"sendMsgCodeForPhoneNumLogin4JD onSuccess countryCode = " + countryCode);
                        JDPhoneNumCheckMsgActivity.lastSendTimeMillis = System.currentTimeMillis();
                        JDPhoneNumCheckMsgActivity.waitSeconds = val;
                        openCheckMsgActivity(phoneNum, countryCode, val, true, "", sid, token);
                        LogUtils.debug(TAG,"getMsg success");
                    }

                    @Override
                    public void onError(ErrorResult errorResult) {
                        // A null error message becomes empty toast text instead of a null.
                        String message = "";
                        if (errorResult.getErrorMsg() != null) {
                            message = errorResult.getErrorMsg();
                        }
                        LogUtils.debug(TAG,"getMsg onError message" + message + "  code=" + errorResult.getErrorCode());
                        Toast.makeText(PGApp.getInstance(), message, Toast.LENGTH_LONG).show();

                    }

                });

    }

    /**
     * Passed to verifyManager.verify from getSessionId's onFail. Its success path depends on
     * captchaSid having been stored there.
     */
    WebExtendedListener verifyCallback = new WebExtendedListener() {
        @Override
        public void onSSLError() {
            LogUtils.debug(TAG, " verifyCallback onSSLError:");
        }

        @Override
        public void onMode(int showButton) {
            LogUtils.debug(TAG, " verifyCallback showButton:"+showButton);

        }

        // An invalid session restarts the flow from getSessionId, which asks for a new captcha
        // session; this repeats each time the session is rejected.
        @Override
        public void onInvalidSession() {
            showLoading(false);
            LogUtils.debug(TAG, "init verifyCallback invalidSessiongId countryCode = " + countryCode);
            getSessionId();
        }

        @Override
        public void onSuccess(VerifyResult verifyResult) {
            LogUtils.debug(TAG,"init verifyCallback onSuccess countryCode = " + countryCode);
            // captchaSid here is the value stored by getCaptchaSid onFail. It is sent as the sid
            // together with the verification token, so this path relies on that onFail having run
            // first.
            sendMsgCode(phone,captchaSid,verifyResult.getToken());
        }

        @Override
        public void onFail(String failMessage) {
            LogUtils.debug(TAG, " verifyCallback onFail:"+failMessage);
        }
    };


    /**
     * Like the other helpers below, it acts only while the activity exists and is not finishing.
     * Asynchronous callbacks can arrive after the activity starts closing, and then nothing
     * happens.
     */
    private void showLoading(boolean loading) {
        if (loginActivity != null && !loginActivity.isFinishing()) {
            loginActivity.setLoading(loading, getMsgButton);
        }
    }

    private void toPasswordLogin() {
        if (loginActivity != null && !loginActivity.isFinishing()) {
            loginActivity.switchLoginFragment();
        }
    }

    /**
     * Passes the send state to JDPhoneNumCheckMsgActivity as extras. The countdown seconds go
     * under the key pwdExpireTime.
     */
    private void openCheckMsgActivity(String phoneNum, String countryCode, int time,
                                      boolean hasRegister, String msg,String sid,String token) {
        if (loginActivity != null && !loginActivity.isFinishing()) {
            Intent intent = new Intent(loginActivity, JDPhoneNumCheckMsgActivity.class);
            intent.putExtra("phoneNum", phoneNum);
            intent.putExtra("countryCode", countryCode);
            intent.putExtra("pwdExpireTime", time);
            intent.putExtra("hasRegister", hasRegister);
            intent.putExtra("msg", msg);
            intent.putExtra("sid",sid);
            intent.putExtra("token",token);
            startActivity(intent);
        }
    }

    /**
     * The left button only dismisses the dialog; the right button runs the named action and then
     * dismisses. toAcountlogin switches to password login, upgrade and fengkong open url through
     * LoginWebLauncher, and back cancels login. Any other action, such as an empty one, only
     * dismisses.
     */
    private void showDialog(String message, String title, String okButtonText,
                            final String action, final String url) {
        if (loginActivity != null && !loginActivity.isFinishing()) {
          final JDDialog  dialog = JDDialogFactory.getInstance().createJdDialogWithStyle6(loginActivity, title, message, "取消", okButtonText);
            dialog.setOnLeftButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialog.setOnRightButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("toAcountlogin".equals(action)) {
                        toPasswordLogin();
                    } else if ("upgrade".equals(action)) {
                        LoginWebLauncher.openUrl(loginActivity, url);
                    } else if ("fengkong".equals(action)) {
                        LoginWebLauncher.openUrl(loginActivity,url);
                    } else if ("back".equals(action)) {
                        if (loginActivity != null && !loginActivity.isFinishing()) {
                            loginActivity.cancelLogin();
                        }
                    }
                    dialog.dismiss();
                }

            });
            dialog.show();
        }
    }

    private void showSimpleDialog(String message, String okButtonText) {
        if (loginActivity != null && !loginActivity.isFinishing()) {
            JDDialogFactory.getInstance().createJdDialogWithStyle1(loginActivity, message, okButtonText).show();
        }
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.phoneLogin_getMsg:
                requestMsgCode();
                break;

            case R.id.select_country:
                if (loginActivity != null && !loginActivity.isFinishing()) {
                    Intent intent = new Intent(loginActivity, PickCountryActivity.class);
                    // Started through the activity with request code 4097, the same code that
                    // onActivityResult checks.
                    loginActivity.startActivityForResult(intent, 4097);
                }
                break;
            case R.id.user_regist:
                if (loginActivity != null && !loginActivity.isFinishing()) {
                    Intent intent = new Intent(loginActivity, RegistActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.pwd_login:
                toPasswordLogin();
                break;

            default:
                break;
        }
    }

}
