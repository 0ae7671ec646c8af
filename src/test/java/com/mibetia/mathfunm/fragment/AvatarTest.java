/*
 * Changes the avatar from the me tab of a logged-in HomeActivity opened on tab 4: choosing camera
 * or gallery from the photo dialog, answering permission requests, and uploading. A picked 600 by
 * 600 PNG must reach the upload endpoint as a URL-encoded Base64 JPEG in a base form field, after
 * which the returned URL is sent to saveicon and stored as the user's photo. setUp answers the
 * requests the home and me screens are expected to make.
 */
package com.mibetia.mathfunm.fragment;

import static com.mibetia.mathfunm.MockServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.mathfunm.MockServer;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.activity.HomeActivity;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

/**
 * Changing the avatar from the me tab: permissions, picking, compressing, uploading, saving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
    /**
     * Both storage permissions, in the order the tests pass them to grants and to permission
     * results.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MockServer server;
    private HomeActivity home;
    private MeFragment me;

    @Before
    public void setUp() throws Exception {
        server = new MockServer();
        server.ok("/mid/chapter/list", "[]").ok("/moocapi/version/getLast", "null").ok("/user/", "null")
                .ok("/point/sign/list/appSign", "[]");
        MockServer.login("u1");
        // Tab 4 makes the home screen open on the me tab, so its fragment exists under tag "me"
        // right after setup.
        App.checkedPosition = 4;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        me = (MeFragment) home.getSupportFragmentManager().findFragmentByTag("me");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Opens the photo dialog, clicks list entry item (0 for camera, 1 for gallery, as the tests
     * use them) and lets pending work settle.
     */
    private void choose(int item) {
        me.getView().findViewById(R.id.me_head_photo).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        MockServer.settle();
    }

    @Test
    public void pickedImageIsUploadedSavedAndShown() throws Exception {
        // Granting storage up front lets the gallery choice start picking at once.
        shadowOf(App.getCtx()).grantPermissions(STORAGE);
        choose(1);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File image = new File(App.getCtx().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.ok("/mooc/uploadBase64Img", "\"http://img/u1.jpg\"").ok("/moocapi/user/saveicon", "\"ok\"");
        // Delivers the picked file as the pick result, which starts compression and upload.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        until(() -> "http://img/u1.jpg".equals(Prefs.getPrefs().getPhoto()));

        String form = server.request("/mooc/uploadBase64Img").getBody().readUtf8();
        // The body reads base=..., so the value is URL-decoded, then Base64-decoded to raw bytes.
        byte[] jpeg = Base64.getDecoder().decode(java.net.URLDecoder.decode(form.substring("base=".length()), "UTF-8"));
        // FF D8 is the JPEG start-of-image marker, showing the PNG was re-encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The uploaded image URL reaches saveicon URL-encoded in headIcon.
        assertEquals("/moocapi/user/saveicon?headIcon=http%3A%2F%2Fimg%2Fu1.jpg", server.request("/moocapi/user/saveicon").getPath());
    }

    @Test
    public void permissionAnswerGoesToTheMethodOfItsRequestCode() {
        choose(0);
        assertTrue(java.util.Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        // Drains every started activity, including the permission prompt, so the null check below
        // only sees new starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the prompt itself
        }
        // One denied permission under code 10001 makes the fragment give up with a toast and start
        // nothing.
        me.onRequestPermissionsResult(10001, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("您选择了取消，您可以到设置里修改权限", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(home).getNextStartedActivity() == null);

        // With both granted, the same code 10001 opens the camera capture intent.
        me.onRequestPermissionsResult(10001, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
    }
}
