/*
 * Drives the app from the home screen into a chapter and checks the chapter page against canned
 * server replies. setUp registers replies for the chapter list, version check, chapter info and
 * ranking, logs in as "me" and resets the shared tab position. Each chapter test starts from
 * openChapter, which opens HomeActivity, checks the single chapter row and clicks it. It then
 * builds LevelActivity from the intent that click sent, so levelController can later recreate or
 * pause and resume that page. The last test swaps in a failing chapter list, and tearDown shuts
 * the server down after every test.
 */
package com.mibetia.mathfunm.fragment;

import static com.mibetia.mathfunm.MockServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.mathfunm.MockServer;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.activity.HomeActivity;
import com.mibetia.mathfunm.activity.LevelActivity;
import com.mibetia.mathfunm.activity.VideoActivityDialog;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.model.JZVideoBean;
import com.mibetia.mathfunm.model.JsCallObj;
import com.mibetia.mathfunm.web.WebChildActivity;
import com.mibetia.mathfunm.web.X5WebView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Chapters, a chapter's activities, playing one, its ranking and videos, from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterFlowTest {
    /**
     * One chapter with its own video and one theme holding two activities, so the grid holds three
     * rows: the theme header, then a1, then a2. a1 is finished and has a page URL. a2 is
     * unfinished and has an answer and a background but no URL, which is what makes its click show
     * a notice instead of opening a page.
     */
    private static final String INFO = "{\"chapterName\":\"第一章 有理数\",\"chapterVideo\":\"http://v/c1.mp4\","
            + "\"themeActivityRespList\":[{\"orderNo\":1,\"title\":\"正数和负数\",\"themeVideo\":\"http://v/t1.mp4\","
            + "\"activityRespList\":[{\"activityId\":\"a1\",\"chapterId\":\"c1\",\"activityTitle\":\"认识负数\","
            + "\"activityUrl\":\"/activities/a1.html\",\"isFinish\":true},{\"activityId\":\"a2\",\"chapterId\":\"c1\","
            + "\"activityTitle\":\"编程\",\"activityAnswer\":\"program\",\"activityBackground\":\"images/a2.png\"}]}]}";
    /**
     * A fresh server for each test, so replies swapped in by one test never reach another.
     */
    private MockServer server;
    /**
     * Kept after openChapter so that tests can recreate the chapter page or pause and resume it,
     * and then read the new activity back.
     */
    private ActivityController<LevelActivity> levelController;

    @Before
    public void setUp() throws Exception {
        server = new MockServer();
        // activityNum 2 is what the home row shows as "2关" in openChapter.
        server.ok("/mid/chapter/list", "[{\"chapterId\":\"c1\",\"title\":\"第一章 有理数\",\"activityNum\":2,"
                + "\"backgroundImg\":\"images/c1.png\",\"remark\":\"认识负数\"}]");
        server.ok("/moocapi/version/getLast", "null");
        server.ok("/mid/activity/info", INFO);
        // totalNum 2 with totalTime 100 gives the "已有2人参与" caption and an average of 100 / 2 = 50
        // seconds. The list holds one other user, and "mine" has userId "me" with rank 5; with the
        // own row appended, the dialog adapter counts 2 items.
        server.ok("/mid/activity/record/rank/num", "{\"totalNum\":2,\"totalTime\":100,\"mine\":{\"orderNum\":5,"
                + "\"userId\":\"me\",\"userName\":\"小明\",\"activityNum\":1},\"list\":[{\"orderNum\":1,"
                + "\"userId\":\"u2\",\"userName\":\"小红\",\"activityNum\":2}]}");
        // Logs in as the same id as the ranking's "mine" entry.
        MockServer.login("me");
        // App.checkedPosition is static and outlives a test, so each test resets it before
        // HomeActivity is built.
        App.checkedPosition = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private LevelActivity openChapter() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycle_view_home);
        // The home list fills only after the chapter list reply arrives, so the row checks wait
        // for exactly one child.
        until(() -> list.getChildCount() == 1);
        assertEquals("第一章 有理数", text(list.getChildAt(0), R.id.item_fun_game_title));
        assertEquals("2关", text(list.getChildAt(0), R.id.item_fun_game_level));
        list.getChildAt(0).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds
        // LevelActivity from that intent itself. The intent carries the chapter id that the info
        // request sends.
        Intent intent = shadowOf(home).getNextStartedActivity();
        levelController = Robolectric.buildActivity(LevelActivity.class, intent).setup();
        LevelActivity level = levelController.get();
        RecyclerView grid = level.findViewById(R.id.recycle_view_level);
        // Opening the chapter fires both the info request (three grid rows) and the ranking
        // request. Waiting for both keeps the ranking reply from landing in the middle of a test's
        // checks.
        until(() -> grid.getChildCount() == 3 && server.request("/mid/activity/record/rank/num") != null);
        MockServer.settle();
        return level;
    }

    /**
     * Throws ClassCastException if the view under the id is not a TextView, and
     * NullPointerException if the id is missing.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Uses the child index as the row position, which holds here because all three rows fit on
     * screen and nothing is scrolled.
     */
    private static View row(LevelActivity level, int position) {
        return ((RecyclerView) level.findViewById(R.id.recycle_view_level)).getChildAt(position);
    }

    @Test
    public void chapterShowsThemesAndActivitiesWithFinishedMarked() {
        LevelActivity level = openChapter();
        assertEquals("第一章 有理数", text(level.getWindow().getDecorView(), R.id.level_title));
        // The info request body carries only the chapter id taken from the home row's intent.
        assertEquals("{\"chapterId\":\"c1\"}", server.request("/mid/activity/info").getBody().readUtf8());
        assertEquals("正数和负数", text(row(level, 0), R.id.item_level_header_tv));
        assertEquals("认识负数", text(row(level, 1), R.id.item_level_content_tv_name));
        // Background resources tell the rows apart: the finished a1 uses the yellow stroke and the
        // unfinished a2 the white one.
        assertEquals(R.drawable.bg_yellow_radius_10_stroke_2, shadowOf(row(level, 1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_white_radius_10_stroke_2, shadowOf(row(level, 2).getBackground()).getCreatedFromResId());

        // Recreated, the chapter keeps one fragment, which loads the same chapter again.
        int sent = server.requests.size();
        // Only requests sent after this point are checked below, so the reload must come from the
        // recreated page.
        levelController.recreate();
        level = levelController.get();
        // Exactly one LevelFragment must remain, so restoring the page does not stack a second
        // fragment on top of the restored one.
        assertEquals(1, level.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LevelFragment).count());
        RecyclerView grid = level.findViewById(R.id.recycle_view_level);
        until(() -> grid.getChildCount() == 3);
        assertTrue(server.requests.subList(sent, server.requests.size()).stream().anyMatch(r ->
                r.getPath().equals("/mid/activity/info") && r.getBody().readUtf8().equals("{\"chapterId\":\"c1\"}")));

        // The close button must finish the chapter page.
        level.findViewById(R.id.level_close).performClick();
        assertTrue(level.isFinishing());
    }

    @Test
    public void activityOpensItsPageAndProgramShowsNotice() {
        LevelActivity level = openChapter();
        // a2 has no page URL. Its click shows a notice dialog, and the null next intent proves
        // that nothing was started.
        row(level, 2).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString().contains("编程体验关卡"));
        assertNull(shadowOf(level).getNextStartedActivity());

        row(level, 1).performClick();
        Intent intent = shadowOf(level).getNextStartedActivity();
        assertEquals(WebChildActivity.class.getName(), intent.getComponent().getClassName());
        // The page URL is the server base plus a1's activityUrl, with activityId and chapterId
        // appended as a query.
        assertEquals(server.url() + "/activities/a1.html?activityId=a1&chapterId=c1", intent.getStringExtra("KEY_URL"));
        WebChildActivity page = Robolectric.buildActivity(WebChildActivity.class, intent).setup().get();
        // The X5WebView is the first child of child_content, and its getView gives the Android
        // WebView whose shadow records loads and the client.
        X5WebView x5 = (X5WebView) ((ViewGroup) page.findViewById(R.id.child_content)).getChildAt(0);
        ShadowWebView web = shadowOf((WebView) x5.getView());
        assertEquals(intent.getStringExtra("KEY_URL"), web.getLastLoadedUrl());
        // A failed image leaves the page in view; a failed page shows the failure banner and a dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Both calls pass the same error, so only the main-frame flag decides the outcome. A
        // sub-resource failure keeps the page visible and shows no new dialog.
        web.getWebViewClient().onReceivedError((WebView) x5.getView(), failed(false), failed());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_web_child).getVisibility());
        assertEquals(before, ShadowDialog.getLatestDialog());
        web.getWebViewClient().onReceivedError((WebView) x5.getView(), failed(true), failed());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_page_failed_banner_detail).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((JsCallObj) web.getJavascriptInterface("MathFunMid")).close();
        MockServer.until(page::isFinishing);
    }

    /**
     * Builds a fake request for an image URL in which only isForMainFrame varies; every other
     * getter returns a fixed value.
     */
    private static WebResourceRequest failed(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1/images/a1.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * The same fixed error serves both calls in the web page test.
     */
    private static WebResourceError failed() {
        return new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    /**
     * Native graphics mode makes Robolectric measure text with real layouts, so the line counts
     * and widths below mean something. The qualifiers fix a 360dp-wide phone screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rankingAppendsOwnRowOrToastsWhenEmpty() {
        LevelActivity level = openChapter();
        level.findViewById(R.id.level_rank).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已有2人参与", text(dialog.getWindow().getDecorView(), R.id.dialog_rank_total));
        assertEquals("平均用时50秒", text(dialog.getWindow().getDecorView(), R.id.dialog_rank_total_time));
        RecyclerView rows = dialog.findViewById(R.id.dialog_rank_ranking_rv);
        // Two items are expected: the one list row plus the user's own row appended to it.
        assertEquals(2, rows.getAdapter().getItemCount());
        // On a 360dp phone the caption keeps one line and each row shows rank, avatar, name and count in full.
        MockServer.settle();
        // Line counts and widths exist only after layout, so these checks come after settle.
        assertEquals(1, ((TextView) dialog.findViewById(R.id.dialog_rank_tips)).getLineCount());
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            View item = rows.getChildAt(i);
            TextView name = item.findViewById(R.id.item_rank_user_name);
            TextView count = item.findViewById(R.id.item_rank_user_lv);
            assertEquals(1, name.getLineCount());
            assertEquals(1, count.getLineCount());
            // Each of rank, avatar and name must have a width, and the count must end inside the
            // row, so that nothing is cut off at 360dp.
            assertTrue(item.findViewById(R.id.item_rank_position).getWidth() > 0
                    && item.findViewById(R.id.item_rank_user_photo).getWidth() > 0
                    && name.getWidth() > 0 && count.getRight() <= item.getWidth());
        }

        // Any ranking reply from here on is empty: a total of 0 and no rows.
        server.ok("/mid/activity/record/rank/num", "{\"totalNum\":0,\"totalTime\":0,\"list\":[]}");
        // A second chapter page, opened for c2, loads the empty ranking.
        LevelActivity empty = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("chapterId", "c2")).setup().get();
        // The count covers record requests from both pages, so the wait ends once the new page's
        // requests have joined those the first page already made.
        until(() -> server.requests.stream().filter(r -> r.getPath().startsWith("/mid/activity/record")).count() >= 3);
        MockServer.settle();
        empty.findViewById(R.id.level_rank).performClick();
        // With no ranking data, the rank button shows a toast instead of a dialog.
        assertEquals("暂无排行数据!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoButtonsOpenThePlayer() {
        LevelActivity level = openChapter();
        // The chapter video button must open VideoActivityDialog with the chapter title and the
        // chapter video URL from INFO.
        level.findViewById(R.id.level_ll).performClick();
        Intent chapterVideo = shadowOf(level).getNextStartedActivity();
        VideoActivityDialog player = Robolectric.buildActivity(VideoActivityDialog.class, chapterVideo).setup().get();
        assertEquals("第一章 有理数", text(player.getWindow().getDecorView(), R.id.video_title));
        assertEquals("http://v/c1.mp4", shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        // A click on the theme header sends the theme video as a serialized JZVideoBean.
        row(level, 0).performClick();
        JZVideoBean themeVideo = (JZVideoBean) shadowOf(level).getNextStartedActivity().getSerializableExtra("KEY_VIDEO_BEAN");
        assertEquals("http://v/t1.mp4", themeVideo.getVideoUrl());

        // Reloaded without its video, the header row no longer opens the old one.
        server.ok("/mid/activity/info", INFO.replace("\"themeVideo\":\"http://v/t1.mp4\",", ""));
        levelController.pause().resume();
        // Waits until the reloaded header hides its video icon; after that, a header click must
        // start nothing.
        until(() -> row(level, 0).findViewById(R.id.item_level_header_video).getVisibility() == View.GONE);
        row(level, 0).performClick();
        assertNull(shadowOf(level).getNextStartedActivity());
    }

    @Test
    public void chapterListFailureShowsServerMessage() {
        // The failure reply carries a message, which the home screen must show as a toast.
        server.fail("/mid/chapter/list", "服务器维护中");
        Robolectric.buildActivity(HomeActivity.class).setup();
        until(() -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
    }
}
