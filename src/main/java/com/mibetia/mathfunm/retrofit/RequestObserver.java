/*
 * Turns each envelope into one callback. A nonzero code calls onFailure with the server's message
 * as both the exception and the text, and code 0 calls onSuccess with the result. A stream error
 * calls onFailure with the fixed network message. onSubscribe and onComplete do nothing.
 */
package com.mibetia.mathfunm.retrofit;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps the envelope: code 0 gives onSuccess(result), anything else or an error gives onFailure.
 */
public abstract class RequestObserver<T> implements Observer<BaseResponse<T>> {
    public static final String NETWORK_ERROR = "网络请求失败，请检查网络！";
    protected Context context;

    public RequestObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e, String errorMsg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (response.getCode() != 0) {
            onFailure(new Exception(response.getMessage()), response.getMessage());
            return;
        }
        onSuccess(response.getResult());
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, NETWORK_ERROR);
    }

    @Override
    public void onComplete() {
    }
}
