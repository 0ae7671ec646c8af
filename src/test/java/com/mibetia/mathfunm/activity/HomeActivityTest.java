package com.mibetia.mathfunm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.mibetia.mathfunm.MockServer;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.util.Prefs;
import com.mibetia.mathfunm.web.WebThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private MockServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockServer();
        server.ok("/mid/chapter/list", "[]");
        server.ok("/moocapi/version/getLast", "{\"number\":1,\"url\":\"\",\"content\":\"\"}");
        App.checkedPosition = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startShowsHomeTabHelpAndChecksVersion() {
        Prefs.getPrefs().setShowHelp(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mibetia.mathfunm");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        MockServer.until(() -> server.request("/moocapi/version/getLast?type=4") != null);

        Button positive = help.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.performClick();
        MockServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent help2 = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebThemeActivity.class.getName(), help2.getComponent().getClassName());
        assertEquals(server.url() + "/mooc/helps/funmathMiddle", help2.getStringExtra("KEY_URL"));
    }
}
