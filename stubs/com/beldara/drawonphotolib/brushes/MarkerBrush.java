/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * MarkerBrush: a broad, square-tipped, slightly see-through line.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class MarkerBrush extends DrawingObject {
    public MarkerBrush() {
        super(BrushStyleConstants.MARKER);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeWidth(strokeWidth * 1.6f);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setAlpha(alpha * 210 / 255);
        canvas.drawPath(path(true), paint);
    }
}
