/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * PatternStroke: a row of small stamped crosses (or squares) along the touches.
 */
package com.beldara.drawonphotolib.strokes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class PatternStroke extends DrawingObject {
    public PatternStroke() {
        super(BrushStyleConstants.PATTERN);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeWidth(Math.max(1f, strokeWidth / 5));
        walk(canvas, paint, random, strokeWidth * 1.5f);
    }

    /** Mode 1 stamps small squares, any other mode small crosses. */
    @Override
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
        float h = strokeWidth / 2;
        if (mode == 1) {
            canvas.drawRect(x - h, y - h, x + h, y + h, paint);
        } else {
            canvas.drawLine(x - h, y - h, x + h, y + h, paint);
            canvas.drawLine(x - h, y + h, x + h, y - h, paint);
        }
    }
}
