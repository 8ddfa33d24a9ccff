/*
 * Stand-in for the com.ab (AndBase) horizontal progress bar, written for this project.
 */
package com.ab.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A grey track filled from the left in proportion to progress / max. */
public class AbHorizontalProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public AbHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (max > 0) {
            paint.setColor(Color.rgb(0x33, 0x99, 0xff));
            canvas.drawRect(0, 0, getWidth() * Math.min(progress, max) / (float) max, getHeight(), paint);
        }
    }
}
