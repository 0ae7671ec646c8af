/*
 * Builds a horizontal, vertically centered bar in code: a white 18sp title that fills the free
 * width, and a fixed white help label at the end. Callers set the title text and one click
 * listener for the whole bar.
 */
package com.mibetia.mathfunm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen's title bar: the title and a help entry; a tap anywhere on it calls the listener.
 */
public class CustomToolbar extends LinearLayout {
    private TextView titleView;

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Width 0 with weight 1 gives the title all the space the help label leaves, which pushes
        // the label to the end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView helpView = new TextView(context);
        helpView.setTextColor(Color.WHITE);
        helpView.setText("帮助");
        // The help label has no listener of its own, so a tap on it reaches the bar's listener.
        addView(helpView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnToolbarClickListener(OnToolbarClickListener listener) {
        // Each call replaces the previous listener; the wrapper drops the view argument.
        setOnClickListener(v -> listener.onClick());
    }

    public interface OnToolbarClickListener {
        void onClick();
    }
}
