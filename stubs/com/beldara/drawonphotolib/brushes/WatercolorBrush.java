/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * WatercolorBrush: faint soft-edged washes that build up towards the middle.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.BlurMaskFilter;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class WatercolorBrush extends DrawingObject {
    public WatercolorBrush() {
        super(BrushStyleConstants.WATERCOLOR);
    }

    /** Three faint, soft-edged washes of falling width laid over each other. */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, strokeWidth / 4), BlurMaskFilter.Blur.NORMAL));
        paint.setAlpha(alpha * 60 / 255);
        for (float k = 1.8f; k >= 1f; k -= 0.4f) {
            paint.setStrokeWidth(strokeWidth * k);
            canvas.drawPath(path(true), paint);
        }
    }
}
