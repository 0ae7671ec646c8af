/*
 * Switches a window's decor view between full immersive mode, with the status and navigation bars
 * hidden until a swipe, and normal bars.
 */
package com.mibetia.mathfunm.util;

import android.view.View;

public class SystemUIVisibilityUtil {

    public static void hideSystemUI(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUI(View decorView) {
        // Keeping only LAYOUT_STABLE clears every hide and fullscreen-layout flag set above.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
