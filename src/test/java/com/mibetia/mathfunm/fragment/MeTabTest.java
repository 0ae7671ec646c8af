/*
 * Opens the me tab of HomeActivity against canned replies and checks what a user sees there:
 * profile, points, check-in, visitor rows, help pages, feedback, about, cache size and log out.
 * setUp registers an empty chapter list, a null version reply, user info with a future end time
 * and 30 of 120 points, and a sign-in week in which today is not yet signed. openMeTab logs the
 * given user in, builds HomeActivity and clicks the me tab. It then waits for the user and sign-in
 * requests and returns the view of the fragment tagged "me". Tests that need other replies
 * register them before openMeTab or before the click they affect.
 */
package com.mibetia.mathfunm.fragment;

import static com.mibetia.mathfunm.MockServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.mathfunm.MockServer;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.activity.AboutUsActivity;
import com.mibetia.mathfunm.activity.CallbackActivity;
import com.mibetia.mathfunm.activity.HomeActivity;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.retrofit.api.RequestUrl;
import com.mibetia.mathfunm.util.Prefs;
import com.mibetia.mathfunm.web.WebThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The me tab of a logged-in user: profile, points, check-in, its pages, cache and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Epoch milliseconds used as the account end time. It lies ahead of the test run, so the tab
     * shows a formatted end date rather than the expired text.
     */
    private static final long FUTURE = 1893427200000L;
    private MockServer server;
    /**
     * Replaced on each openMeTab call, so after a second call it and home refer to the newest
     * HomeActivity.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = new MockServer();
        server.ok("/mid/chapter/list", "[]").ok("/moocapi/version/getLast", "null");
        // Registered under "/user/", while openMeTab waits for "/user/" plus the id; the same
        // reply is meant to serve whichever user is logged in. 30 of 120 points is what the tab
        // shows as "30/120" with progress 25.
        server.ok("/user/", "{\"serviceEndTime\":" + FUTURE + ",\"showBuyBtn\":true,"
                + "\"userPoint\":{\"pointLevel\":\"Lv2 数学达人\",\"currPointNum\":30,\"levelMaxNum\":120}}");
        server.ok("/point/sign/list/appSign", week(false));
        App.checkedPosition = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds three days starting yesterday. Yesterday is always signed, today is signed only when
     * asked, and tomorrow never is; week(true) gives signs true, true, false. The dates come from
     * the clock, so "today" always matches the device day.
     */
    private static String week(boolean todaySigned) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 3; i++) {
            json.append(i > 0 ? "," : "").append("{\"currDate\":").append(day.getTimeInMillis())
                    .append(",\"sign\":").append(i == 0 || (i == 1 && todaySigned)).append("}");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return json.append("]").toString();
    }

    private View openMeTab(String userId) {
        MockServer.login(userId);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.main_me_ll).performClick();
        // The tab sends a user request for this id and a sign-in list request. Both must have gone
        // out before the fields are read.
        until(() -> server.request("/user/" + userId) != null && server.request("/point/sign") != null);
        MockServer.settle();
        // Throws NullPointerException if the tab was never added under the tag "me".
        return home.getSupportFragmentManager().findFragmentByTag("me").getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfilePointsAndChecksIn() {
        View me = openMeTab("u1");
        assertEquals("昵称：小明", text(me, R.id.me_nick_name));
        // The expected date is formatted with the device locale, the same way the tab formats it.
        assertEquals("账户有效期：" + new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(FUTURE)),
                text(me, R.id.me_acc_time));
        assertEquals("Lv2 数学达人", text(me, R.id.me_level));
        assertEquals("30/120", text(me, R.id.me_point_detail));
        // The progress is 30 * 100 / 120 = 25.
        assertEquals(25, ((ProgressBar) me.findViewById(R.id.me_point_pb)).getProgress());
        assertEquals("签到", text(me, R.id.me_check_in));

        // The new sign list marks today as signed, so after the click and the reload the button
        // must read "已签到" and be disabled.
        server.ok("/point/sign/add", "{}").ok("/point/sign/list/appSign", week(true));
        me.findViewById(R.id.me_check_in).performClick();
        until(() -> "已签到".equals(text(me, R.id.me_check_in)));
        assertFalse(me.findViewById(R.id.me_check_in).isEnabled());
        assertEquals("{\"pointType\":\"appSign\"}", server.request("/point/sign/add").getBody().readUtf8());
    }

    @Test
    public void expiredAccountAndVisitorRows() {
        // An end time of 1000 ms after the epoch lies long past, so the tab shows the expired
        // text.
        server.ok("/user/", "{\"serviceEndTime\":1000,\"showBuyBtn\":true}");
        View me = openMeTab("u1");
        until(() -> "账号已到期".equals(text(me, R.id.me_acc_time)));

        // A second HomeActivity opened as the visitor id hides the five rows that need a real
        // account.
        View visitor = openMeTab(RequestUrl.VISITOR_ID);
        for (int id : new int[]{R.id.me_callback, R.id.me_password, R.id.me_order_center, R.id.me_acc_time,
                R.id.me_renewal_immediately}) {
            assertEquals(View.GONE, visitor.findViewById(id).getVisibility());
        }
        // Logging in as u2 and then resuming must bring the order and password rows back on the
        // same view. The tab rereads the login on resume.
        MockServer.login("u2");
        controller.pause().resume();
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.me_order_center).getVisibility());
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.me_password).getVisibility());
    }

    @Test
    public void helpAndPointLevelPagesOpenWithTheirTitles() {
        View me = openMeTab("u1");
        me.findViewById(R.id.me_help).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        // The help row opens a themed web page at the server's help path, and the page toolbar
        // shows the help title.
        assertEquals(server.url() + "/mooc/helps/funmathMiddle", help.getStringExtra("KEY_URL"));
        WebThemeActivity page = Robolectric.buildActivity(WebThemeActivity.class, help).setup().get();
        assertEquals("帮助中心", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());

        me.findViewById(R.id.me_point_level_description).performClick();
        Intent level = shadowOf(home).getNextStartedActivity();
        // The point level row passes both the explanation page URL and its title in the intent.
        assertEquals(server.url() + "/pointExplain4Android.html", level.getStringExtra("KEY_URL"));
        assertEquals("等级说明", level.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void feedbackReachesServerAndAboutShowsVersion() throws Exception {
        View me = openMeTab("u1");
        me.findViewById(R.id.me_callback).performClick();
        CallbackActivity callback = Robolectric.buildActivity(CallbackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        server.ok("/moocapi/feedBack/createBody/funmath", "{}");
        ((EditText) callback.findViewById(R.id.callback_content)).setText("关卡太有趣了");
        // commit is called directly with a null view. The test then waits for the feedback page to
        // finish and checks that the body carried only the typed content.
        callback.commit(null);
        until(callback::isFinishing);
        assertEquals("{\"content\":\"关卡太有趣了\"}", server.request("/moocapi/feedBack").getBody().readUtf8());

        me.findViewById(R.id.me_aboutus).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The about page and the me tab show the same version name.
        assertEquals("版本：1.0.0", text(about.getWindow().getDecorView(), R.id.about_version));
        assertEquals("1.0.0", text(me, R.id.me_version));
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesIt() throws Exception {
        // Writes 2048 bytes into the cache directory before the tab opens, which the tab reports
        // as 2048 / 1024 = "2.0KB".
        try (FileOutputStream out = new FileOutputStream(new File(App.getCtx().getCacheDir(), "page.html"))) {
            out.write(new byte[2048]);
        }
        View me = openMeTab("u1");
        assertEquals("2.0KB", text(me, R.id.me_cache_size));
        me.findViewById(R.id.me_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "0B".equals(text(me, R.id.me_cache_size)));
    }

    @Test
    public void logOutClearsUserAndReturnsHome() {
        View me = openMeTab("u1");
        me.findViewById(R.id.me_login_out).performClick();
        // Logging out leaves the token and user info as empty strings, not null, and resets the
        // tab position to 0.
        assertEquals("", Prefs.getPrefs().getAccessToken());
        assertEquals("", Prefs.getPrefs().getUserInfo());
        assertEquals(0, App.checkedPosition);
        MockServer.settle();
        // After settling, the me fragment stays attached but is hidden, because home switches back
        // to the first tab.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("me").isHidden());
    }
}
