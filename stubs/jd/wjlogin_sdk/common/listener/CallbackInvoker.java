// Stand-in for the login service SDK (jd.wjlogin_sdk): delivers the outcome of a request to its
// callback on the main thread, beforeHandleResult first. Internal to the stand-in.
package jd.wjlogin_sdk.common.listener;

import android.os.Handler;
import android.os.Looper;

import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

public final class CallbackInvoker {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CallbackInvoker() {
    }

    public static void success(final OnCommonCallback cb) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                cb.onSuccess();
            }
        });
    }

    public static void fail(final OnCommonCallback cb, final FailResult result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                if (cb.failProcessor != null) {
                    cb.failProcessor.dispatch(result);
                } else {
                    cb.onFail(result);
                }
            }
        });
    }

    public static void error(final OnCommonCallback cb, final ErrorResult error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                cb.onError(error);
            }
        });
    }

    public static <T> void success(final OnDataCallback<T> cb, final T data) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                cb.onSuccess(data);
            }
        });
    }

    public static void fail(final OnDataCallback<?> cb, final FailResult result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                if (cb.failProcessor != null) {
                    cb.failProcessor.dispatch(result);
                } else {
                    cb.onFail(result);
                }
            }
        });
    }

    public static void error(final OnDataCallback<?> cb, final ErrorResult error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                cb.onError(error);
            }
        });
    }

    public static void success(final OnLoginCallback cb) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                cb.onSuccess();
            }
        });
    }

    public static void fail(final OnLoginCallback cb, final FailResult result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                cb.onFail(result, null);
            }
        });
    }

    public static void error(final OnLoginCallback cb, final ErrorResult error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.beforeHandleResult();
                cb.onError(error);
            }
        });
    }
}
