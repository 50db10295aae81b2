// Stand-in for the login service SDK (jd.wjlogin_sdk): callback of a login request. A refusal
// arrives in onFail(FailResult, PicDataInfo), which hands it to the fail processor (or to
// onFail(FailResult) when there is none). Not the real SDK.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;

public abstract class OnLoginCallback {
    BaseFailProcessor failProcessor;

    public OnLoginCallback(LoginFailProcessor processor) {
        failProcessor = processor;
    }

    public OnLoginCallback(PhoneLoginFailProcessor processor) {
        failProcessor = processor;
    }

    public abstract void onSuccess();

    public abstract void onError(ErrorResult errorResult);

    public void onFail(FailResult failResult) {
    }

    public void onFail(FailResult failResult, PicDataInfo picDataInfo) {
        if (failProcessor == null) {
            onFail(failResult);
            return;
        }
        if (failProcessor instanceof LoginFailProcessor) {
            if (picDataInfo != null) {
                ((LoginFailProcessor) failProcessor).showPicData(picDataInfo);
            } else {
                ((LoginFailProcessor) failProcessor).hidePicData();
            }
        }
        failProcessor.dispatch(failResult);
    }

    /**
     * Runs before every outcome.
     */
    protected void beforeHandleResult() {
    }
}
