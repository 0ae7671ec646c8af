/*
 * Makes text look bold by having the view's paint fake the bold weight, without changing the
 * typeface.
 */
package com.mibetia.mathfunm.util;

import android.widget.TextView;

public class TextViewUtil {

    public static void bold(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }
}
