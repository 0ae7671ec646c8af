package com.mibetia.mathfunm.retrofit;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps the envelope: code 0 gives onSuccess(result), anything else or an error gives onFailure.
 * A list result is never null.
 */
public abstract class RequestObserver<T> implements Observer<BaseResponse<T>> {
    protected Context context;

    public RequestObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e, String errorMsg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(BaseResponse<T> response) {
        if (response.getCode() != 0) {
            onFailure(new Exception(response.getMessage()), response.getMessage());
            return;
        }
        T result = response.getResult();
        if (result == null && isList()) {
            result = (T) new ArrayList<>();
        }
        onSuccess(result);
    }

    private boolean isList() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class;
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, "网络请求失败，请检查网络！");
    }

    @Override
    public void onComplete() {
    }
}
