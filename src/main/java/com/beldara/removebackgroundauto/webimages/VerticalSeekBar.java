/*
 * Stands a standard seek bar upright. Width and height are swapped when measuring and sizing, the
 * canvas is rotated before drawing, and the touch's vertical position is mapped to progress so the
 * top end is the maximum.
 */
package com.beldara.removebackgroundauto.webimages;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);

    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Rotating by -90 degrees and shifting by the height lets the superclass draw its
        // horizontal bar along the view's vertical axis.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs go in swapped, so the superclass measures a horizontal bar as long as the
        // allowed height, and the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar leaves the event unconsumed.
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // The top maps to max and the bottom to zero: with max 100, height 400 and y 100,
                // progress is 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Re-running size handling with the swapped dimensions lets the superclass update
                // its layout for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

        }
        return true;
    }

}
