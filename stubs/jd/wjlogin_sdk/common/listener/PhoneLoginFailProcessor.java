// Stand-in for the login service SDK (jd.wjlogin_sdk): fail processor of the phone-number (SMS)
// login. Not the real SDK.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;

public class PhoneLoginFailProcessor extends BaseFailProcessor {

    @Override
    boolean handleOwn(int code, FailResult result) {
        if (code == 0x73) {
            handle0x73(result);
        } else if (code == 0xb4) {
            handle0xb4(result);
        } else {
            return false;
        }
        return true;
    }

    protected void handle0x73(FailResult result) {
    }

    protected void handle0xb4(FailResult result) {
    }
}
