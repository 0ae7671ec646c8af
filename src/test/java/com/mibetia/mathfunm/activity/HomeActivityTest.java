/*
 * Starts HomeActivity against a MockServer and checks the help prompt and its turn-off button, the
 * version check, and the update flow: offering a newer version, downloading it, asking for storage
 * and install permissions, and handing the file to the installer, plus the forced and
 * equal-version cases. setUp answers the chapter list and version number 1, which the last test
 * shows counts as the current version. The helpers offer, checkFromMeTab and assertInstalls each
 * wait on an effect before returning.
 */
package com.mibetia.mathfunm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.mibetia.mathfunm.MockServer;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.fragment.HomeFragment;
import com.mibetia.mathfunm.util.PermissionCheckUtil;
import com.mibetia.mathfunm.util.Prefs;
import com.mibetia.mathfunm.web.WebThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private MockServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockServer();
        server.ok("/mid/chapter/list", "[]");
        // Number 1 is what the last test expects to count as up to date, so a plain start is
        // offered no update.
        server.ok("/moocapi/version/getLast", "{\"number\":1,\"url\":\"\",\"content\":\"\"}");
        App.checkedPosition = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startShowsHomeTabHelpAndChecksVersion() {
        // With help turned on, start shows the help dialog checked below.
        Prefs.getPrefs().setShowHelp(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mibetia.mathfunm");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        HomeActivity activity = controller.get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        // The version query carries type=4.
        MockServer.until(() -> server.request("/moocapi/version/getLast?type=4") != null);

        Button positive = help.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.performClick();
        MockServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent help2 = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebThemeActivity.class.getName(), help2.getComponent().getClassName());
        // The help dialog's positive button opens the help page, under the server's base URL, in
        // WebThemeActivity.
        assertEquals(server.url() + "/mooc/helps/funmathMiddle", help2.getStringExtra("KEY_URL"));

        activity.findViewById(R.id.toolbar).performClick();
        // The toolbar opens the same help screen, titled as the help centre.
        assertEquals("帮助中心", shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_TITLE"));

        // Recreated, the activity shows the home fragment it restored and adds no second one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment && !f.isHidden()).count());
    }

    @Test
    public void helpCanBeTurnedOff() {
        Prefs.getPrefs().setShowHelp(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The negative button is expected to store showHelp as false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MockServer.until(() -> !Prefs.getPrefs().isShowHelp());
    }

    /**
     * Serves the given version JSON, starts the home screen and returns once any alert dialog has
     * appeared.
     */
    private HomeActivity offer(String version) {
        server.ok("/moocapi/version/getLast", version);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MockServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /**
     * Opens the me tab, waits for its fragment under tag "me", then presses its update button.
     */
    private static void checkFromMeTab(HomeActivity activity) {
        activity.findViewById(R.id.main_me_ll).performClick();
        MockServer.until(() -> activity.getSupportFragmentManager().findFragmentByTag("me") != null);
        activity.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.me_update).performClick();
    }

    /**
     * Waits for an ACTION_VIEW intent with the package-archive type started from the application
     * context, then reads the file behind its URI through the content resolver and compares it
     * with the bytes served.
     */
    private static void assertInstalls(String bytes) throws Exception {
        MockServer.until(() -> shadowOf(App.getCtx()).peekNextStartedActivity() != null);
        Intent install = shadowOf(App.getCtx()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (java.io.InputStream in = App.getCtx().getContentResolver().openInputStream(install.getData())) {
            assertEquals(bytes, new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        server.answer("/files/app.apk", "APK-BYTES");
        HomeActivity activity = offer("{\"number\":2,\"url\":\"" + server.url() + "/files/app.apk\",\"content\":\"新版本\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本", shadowOf(dialog).getMessage().toString());
        // An optional update must be cancelable, unlike the forced one in the next test.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Where storage is asked for, the user grants it; the update is still fetched once.
        MockServer.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Request code 1 is the storage request; granting both permissions lets the download go
        // ahead, and the prompt activity it started is drained.
        if (shadowOf(activity).getLastRequestedPermission().requestCode == 1) {
            activity.onRequestPermissionsResult(1, PermissionCheckUtil.PERMISSIONS_STORAGE,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            shadowOf(activity).getNextStartedActivity();
            MockServer.until(() -> shadowOf(activity).getLastRequestedPermission().requestCode == 2);
        }
        // Installs are not allowed yet: after the download the app asks with code 2, then installs.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The code 2 request shows up as a started permission-request intent, and no installer may
        // start before it is answered.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Allowing installs before answering code 2 lets the pending install proceed.
        shadowOf(App.getCtx().getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstalls("APK-BYTES");
        MockServer.settle();
        // The apk was fetched exactly once despite the permission round trip.
        assertEquals(1, server.requests.stream().filter(r -> r.getPath().equals("/files/app.apk")).count());

        // From the me tab, with installs allowed beforehand, it installs at once.
        server.answer("/files/app.apk", "APK-BYTES-2");
        // The me tab check below runs as a logged-in user.
        MockServer.login("u1");
        // Clears the earlier dialog so the wait below only sees the new offer.
        ShadowAlertDialog.reset();
        checkFromMeTab(activity);
        MockServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstalls("APK-BYTES-2");
    }

    @Test
    public void forcedUpdateCantBeDismissedAndEqualVersionOffersNothing() {
        offer("{\"number\":2,\"url\":\"http://x/a.apk\",\"force\":true}");
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        // force true makes the dialog non-cancelable, with 退出 (exit) on its negative button.
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals("退出", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Clears dialogs so the null check at the end only concerns the manual check.
        ShadowAlertDialog.reset();
        server.ok("/moocapi/version/getLast", "{\"number\":1,\"url\":\"http://x/a.apk\"}");
        MockServer.login("u1");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        checkFromMeTab(activity);
        // A manual check that finds the same number answers with a toast and no dialog.
        MockServer.until(() -> "当前已是最新版!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
