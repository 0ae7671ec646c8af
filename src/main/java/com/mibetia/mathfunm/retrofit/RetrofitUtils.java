/*
 * Builds and caches two Retrofit proxies of the RequestUrl API, one rooted at the server URL and
 * one at the Mooc server URL, both read from Prefs. Each getter creates its proxy on first use
 * under a lock on the class and returns the same instance afterwards, so a URL changed in Prefs
 * later does not reach a proxy that already exists. Each proxy gets its own OkHttpClient with
 * LogInterceptor and fixed timeouts, plus Gson and the RxJava2 adapter, so the API methods return
 * Observables of parsed objects.
 */
package com.mibetia.mathfunm.retrofit;

import com.mibetia.mathfunm.retrofit.api.RequestUrl;
import com.mibetia.mathfunm.util.Prefs;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private static final String TAG = "RetrofitUtils";

    private static RequestUrl mRequestUrl;
    private static RequestUrl mMoocRequestUrl;


    public static RequestUrl getRequestUrl() {

        if (mRequestUrl == null) {
            synchronized (RetrofitUtils.class) {
                if (mRequestUrl == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each building a proxy.
                    mRequestUrl = new RetrofitUtils().getRetrofit();
                }
            }
        }
        return mRequestUrl;
    }

    public static RequestUrl getMoocRequestUrl() {

        if (mMoocRequestUrl == null) {
            synchronized (RetrofitUtils.class) {
                if (mMoocRequestUrl == null) {
                    mMoocRequestUrl = new RetrofitUtils().getMoocRetrofit();
                }
            }
        }
        return mMoocRequestUrl;
    }


    private RetrofitUtils() {
    }

    //获取api
    public RequestUrl getRetrofit() {
        // Unlike the static getters, each call builds a new client and proxy and caches nothing.
        return initRetrofit(initOkHttp()).create(RequestUrl.class);
    }

    //获取api
    private RequestUrl getMoocRetrofit() {
        return initMoocRetrofit(initOkHttp()).create(RequestUrl.class);
    }


    private Retrofit initRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Prefs.getPrefs().getServerUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//加入json转化器
                .build();
    }

    private Retrofit initMoocRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Prefs.getPrefs().getMoocServerUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//加入json转化器
                .build();
    }

    /**
     * DEFAULT_TIME is 10, so reads, connects and writes each time out after 10 seconds, and a
     * dropped connection is retried.
     */
    private OkHttpClient initOkHttp() {
        return new OkHttpClient().newBuilder()
                .readTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .connectTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .writeTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .addInterceptor(new LogInterceptor())
                .retryOnConnectionFailure(true)//设置断线重连
                .build();
    }

}
