/*
 * Launches the app through its launch intent as HomeActivity with native graphics, waits for the
 * home chapter list to fill, prints every visible non-empty text on the screen and on any alert
 * dialog, and writes the rendered decor view to target/home.png. print walks the view tree depth
 * first, so texts come out in layout order.
 */
package com.mibetia.mathfunm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.mathfunm.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Not a test: start.sh runs it to start the app as a phone would, against the stand-in server it
 * started. It prints what the home screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The intent comes from the package manager, so the activity starts with the same action
        // and category a launcher would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        RecyclerView chapters = activity.findViewById(R.id.recycle_view_home);
        // Idles the main looper for at least 100 rounds of about 20 ms each, then keeps going up
        // to 300 rounds only while the RecyclerView still has no children, giving background
        // responses time to post to the main thread.
        for (int i = 0; i < 300 && (chapters.getChildCount() == 0 || i < 100); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== The screen shows:");
        print(screen);
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("== A dialog over it:");
            print(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; the quality value 100 has no effect on
        // PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved as target/home.png");
    }

    private static void print(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so texts inside invisible
        // containers are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
