/*
 * Both overloads build the same transformer: work subscribes on the IO scheduler, and results
 * arrive on the Android main thread. bindToLifecycle completes the stream when the fragment or
 * activity reaches the matching end event, so no callback runs on a torn-down screen.
 */
package com.mibetia.mathfunm.retrofit;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the IO scheduler, answer on the main thread and end with the screen.
 */
public class RxHelper {

    public static <T> ObservableTransformer<T, T> observableIO2Main(RxFragment fragment) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.<T>bindToLifecycle());
    }

    public static <T> ObservableTransformer<T, T> observableIO2Main(RxAppCompatActivity activity) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<T>bindToLifecycle());
    }
}
