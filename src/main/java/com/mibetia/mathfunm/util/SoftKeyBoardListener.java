/*
 * Watches every global layout of the activity's decor view and compares the visible window height
 * with the last accepted height. A drop of more than 200 px counts as the keyboard opening, and a
 * rise of more than 200 px as it closing. The first layout only records the baseline.
 */
package com.mibetia.mathfunm.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes, from changes of the window's visible height.
 */
public class SoftKeyBoardListener {
    /**
     * In raw pixels. Smaller changes report nothing and do not move the baseline.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    private int visibleHeight;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            // Example: with a baseline of 2000, a height of 1200 reports show(800) and makes 1200
            // the baseline; going back to 2000 reports hide(800).
            if (visibleHeight == 0) {
                visibleHeight = height;
            } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardShow(visibleHeight - height);
                visibleHeight = height;
            } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardHide(height - visibleHeight);
                visibleHeight = height;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // Nothing keeps the instance alive except the layout listener it registers.
        new SoftKeyBoardListener(activity, listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
