/*
 * Draws one equal column per step across the view's width. A light gray line joins the first and
 * last column centers at a third of the height, each center gets a dot colored by the step's
 * state, and the date is written below the dot. An empty list draws nothing.
 */
package com.mibetia.mathfunm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibetia.mathfunm.model.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The week's check-in steps: a line through one dot a day, filled orange when signed and gray
 * when not, with the day's date below.
 */
public class StepsView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<StepBean> steps = new ArrayList<>();

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStepNum(List<StepBean> steps) {
        // The copy keeps later changes to the caller's list out of the drawing until the next
        // call.
        this.steps = new ArrayList<>(steps);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = steps.size();
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Example: a 700 px view with 7 steps has 100 px columns, with dot centers at 50, 150, up
        // to 650.
        float cellWidth = (float) getWidth() / count;
        float radius = 8 * density;
        float cy = getHeight() / 3f;
        paint.setTextSize(12 * density);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        // The line is drawn before the dots, so the dots cover it.
        canvas.drawLine(cellWidth / 2, cy, getWidth() - cellWidth / 2, cy, paint);
        for (int i = 0; i < count; i++) {
            StepBean step = steps.get(i);
            float cx = cellWidth * i + cellWidth / 2;
            // A state of 1 is orange; any other value draws gray.
            paint.setColor(step.getState() == 1 ? Color.rgb(255, 140, 0) : Color.GRAY);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.DKGRAY);
            // The text baseline sits 16 dp below the dot's bottom edge, and center alignment puts
            // the text under the dot.
            canvas.drawText(step.getDate(), cx, cy + radius + 16 * density, paint);
        }
    }
}
