/*
 * Stand-in for the ExpandableTextView library, which no registry serves: a text shown in a few
 * lines that a tap opens in full and closes again, when it is longer than that.
 */
package cn.carbs.android.expandabletextview.library;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 2;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text closed, measured at the given width; only a longer text can be opened.
     */
    public void updateForRecyclerView(CharSequence text, int width) {
        CharSequence shown = text == null ? "" : text;
        expanded = false;
        setText(shown);
        setMaxLines(COLLAPSED_LINES);
        int textWidth = Math.max(1, width - getPaddingLeft() - getPaddingRight());
        StaticLayout layout = new StaticLayout(shown, getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, false);
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            setOnClickListener(null);
            setClickable(false);
            return;
        }
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        });
    }
}
