/*
 * Intercepts each call made through a client it is added to. It adds a bearer Authorization header
 * when Prefs holds a non-empty access token, times the exchange, and logs the request, the
 * response headers and the body when the tag is loggable.
 */
package com.mibetia.mathfunm.retrofit;

import android.util.Log;

import com.mibetia.mathfunm.util.Prefs;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogInterceptor implements Interceptor {
    private String TAG = "okhttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        // Addresses can carry passwords and answers tokens, so they are logged only where the tag
        // is made loggable at DEBUG (adb shell setprop log.tag.okhttp DEBUG).
        boolean loggable = Log.isLoggable(TAG, Log.DEBUG);
        if (loggable) {
            Log.d(TAG, "request:" + request.toString());
        }

        long t1 = System.nanoTime();
        String token = Prefs.getPrefs().getAccessToken();
        // An empty token sends the request unchanged; header() replaces any existing Authorization
        // value rather than adding a second one.
        if (token.isEmpty()) {
            response = chain.proceed(chain.request());
        } else {
            Request authenticatedRequest = request.newBuilder()
                    .header("Authorization", "bearer " + token)
                    .build();
            response = chain.proceed(authenticatedRequest);
        }
        long t2 = System.nanoTime();
        if (loggable) {
            // Nanoseconds become milliseconds by dividing by 1e6, e.g. 12,500,000 ns prints as
            // 12.5ms.
            Log.d(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));
        }

        MediaType mediaType = response.body().contentType();
        // string() reads the whole body into memory and consumes it, so the response is rebuilt
        // below with a new body made from the same text and media type; returning the original
        // would hand callers an already consumed body.
        String content = response.body().string();
        if (loggable) {
            Log.d(TAG, "response body:" + content);
        }
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build();
    }
}
