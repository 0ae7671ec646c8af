package com.mibetia.mathfunm.util;

import android.view.View;
import android.view.Window;

public class NavigationBarUtil {

    /**
     * Hides the navigation bar until the user swipes it back.
     */
    public static void hide(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
