/*
 * Draws a gray upper semicircle, and over it a colored arc whose sweep is the progress share of
 * 180 degrees, without calling the default bar drawing.
 */
package com.ralvivia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralvivia.R;

/* 半圆环进度条：上半圆为底，按进度从左向右画 */
public class HalfProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public HalfProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style keeps the bar determinate, so progress and max act as numbers.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = getHeight() / 8f;
        // Example: a 200x80 view gives stroke 10, radius min(100, 80) - 10 = 70 and center (100,
        // 70).
        float r = Math.min(getWidth() / 2f, getHeight()) - stroke;
        float cx = getWidth() / 2f, cy = getHeight() - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 180, 180, false, paint);
        paint.setColor(getResources().getColor(R.color.colorrank));
        // The start angle 180 is the left end, and the sweep runs clockwise over the top, so
        // progress 30 of 60 ends at the top. A max of 0 draws nothing instead of dividing by zero.
        canvas.drawArc(oval, 180, getMax() > 0 ? 180f * getProgress() / getMax() : 0, false, paint);
    }
}
