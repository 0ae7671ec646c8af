/*
 * Converts dp to pixels with the system display density, and reads the screen width in pixels.
 */
package com.mibetia.mathfunm.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

    public static int dip2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
