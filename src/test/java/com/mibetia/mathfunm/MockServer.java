/*
 * Starts a MockWebServer whose dispatcher records every request and answers with the response
 * registered under the longest matching path prefix, or with 404. The constructor then writes the
 * server's address into the app's preference file. It also uses reflection to clear the Prefs
 * singleton, the cached Retrofit URLs and FileProvider's path cache, so the app reads everything
 * fresh. Tests register answers with answer, ok, status or fail, drive the main looper with until
 * or settle, inspect requests, and call shutdown at the end.
 */
package com.mibetia.mathfunm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.core.content.FileProvider;

import com.mibetia.mathfunm.retrofit.RetrofitUtils;
import com.mibetia.mathfunm.util.Prefs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A mock backend for one test: answers by path prefix, records the requests, and points the
 * app's server settings at itself.
 */
public class MockServer {
    public MockWebServer server = new MockWebServer();
    /**
     * Both collections are concurrent, because the dispatcher runs on the server's threads while
     * the test reads on its own thread.
     */
    public List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by path prefix; registering the same prefix again replaces its response.
     */
    private Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    public MockServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                String best = null;
                for (String prefix : answers.keySet()) {
                    // The longest prefix wins. With "/api" and "/api/user" registered,
                    // "/api/user/info" gets the second one.
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                // The same MockResponse object is served every time its prefix matches.
                return best == null ? new MockResponse().setResponseCode(404) : answers.get(best);
            }
        });
        server.start();
        String url = url();
        // commit rather than apply, so the values are written before the constructor returns. The
        // help flag is turned off as well.
        RuntimeEnvironment.getApplication().getSharedPreferences("mathfunm", 0).edit()
                .putString("serverUrl", url).putString("moocServerUrl", url).putString("webServerUrl", url)
                .putBoolean("showHelp", false).commit();
        // Clearing these cached values makes the next use read the new URLs from preferences.
        setStatic(Prefs.class, "prefs", null);
        setStatic(RetrofitUtils.class, "mRequestUrl", null);
        setStatic(RetrofitUtils.class, "mMoocRequestUrl", null);
        // FileProvider keeps the paths of the first test's data folder.
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The loopback address with the port that start chose, so it is only valid after start.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public MockServer answer(String pathPrefix, String body) {
        answers.put(pathPrefix, new MockResponse().setBody(body).setHeader("Content-Type", "application/json"));
        return this;
    }

    public MockServer ok(String pathPrefix, String resultJson) {
        // Wraps the result in a success envelope with code 0. resultJson is inserted raw, so it
        // must itself be valid JSON, such as "{}" or "[1,2]".
        return answer(pathPrefix, "{\"code\":0,\"message\":\"成功\",\"result\":" + resultJson + "}");
    }

    public MockServer status(String pathPrefix, int code) {
        answers.put(pathPrefix, new MockResponse().setResponseCode(code));
        return this;
    }

    public MockServer fail(String pathPrefix, String message) {
        // An envelope with code 1 and no result. The message is inserted without escaping, so it
        // must not contain quotes or backslashes.
        return answer(pathPrefix, "{\"code\":1,\"message\":\"" + message + "\"}");
    }

    /**
     * Logs a user in as the login screen does.
     */
    public static void login(String userId) {
        // Writes the same login keys that logout clears. The token is derived from the id, so user
        // 42 gets "token-42".
        Prefs prefs = Prefs.getPrefs();
        prefs.setUserInfo("{\"userId\":\"" + userId + "\"}");
        prefs.setAccessToken("token-" + userId);
        prefs.setUserId(userId);
        prefs.setNickName("小明");
    }

    /**
     * Returns the first request, in arrival order, whose path starts with the prefix, or null if
     * there is none.
     */
    public RecordedRequest request(String pathPrefix) {
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(pathPrefix)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Each pass first runs the tasks queued on the main looper, so callbacks posted from
            // network threads run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that is already true
            // passes even if the time is up.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Short sleeps give the server and client threads time to deliver answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper for a while, so that answers already sent are handled.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        // The condition is just the clock, so the main looper is pumped for about 300 ms.
        until(() -> System.currentTimeMillis() > end);
    }

    public static boolean dialogShowing() {
        // Only the latest dialog is checked; an earlier dialog that is still showing does not
        // count.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
