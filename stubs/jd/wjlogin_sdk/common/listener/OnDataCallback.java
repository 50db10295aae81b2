// Stand-in for the login service SDK (jd.wjlogin_sdk): callback of a request with a result
// value. With a fail processor, a refusal goes to the processor instead of onFail. Not the real SDK.
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

public abstract class OnDataCallback<T> {
    BaseFailProcessor failProcessor;

    public OnDataCallback() {
    }

    public OnDataCallback(PhoneLoginFailProcessor processor) {
        failProcessor = processor;
    }

    public abstract void onSuccess(T data);

    public abstract void onError(ErrorResult errorResult);

    public abstract void onFail(FailResult failResult);

    /**
     * Runs before every outcome.
     */
    protected void beforeHandleResult() {
    }
}
