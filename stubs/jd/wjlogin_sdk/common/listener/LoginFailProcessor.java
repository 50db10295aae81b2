// Stand-in for the login service SDK (jd.wjlogin_sdk): fail processor of the password login.
// Not the real SDK.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.PicDataInfo;

public class LoginFailProcessor extends BaseFailProcessor {

    protected void showPicData(PicDataInfo picDataInfo) {
    }

    protected void hidePicData() {
    }
}
