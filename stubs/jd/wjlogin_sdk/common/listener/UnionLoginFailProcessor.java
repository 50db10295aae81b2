// Stand-in for the login service SDK (jd.wjlogin_sdk): fail processor of the WeChat (union)
// login. Not the real SDK.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;

public class UnionLoginFailProcessor extends BaseFailProcessor {

    @Override
    boolean handleOwn(int code, FailResult result) {
        if (code == 0x24) {
            handle0x24(result);
        } else if (code == 0x25) {
            bindJDAccount(result);
        } else {
            return false;
        }
        return true;
    }

    protected void bindJDAccount(FailResult result) {
    }

    protected void handle0x24(FailResult result) {
    }
}
