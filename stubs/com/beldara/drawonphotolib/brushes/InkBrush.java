/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * InkBrush: a nib whose line thins when drawn fast and swells when drawn slowly.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class InkBrush extends DrawingObject {
    public InkBrush() {
        super(BrushStyleConstants.INK);
    }

    /** Each segment is thinner the faster it was drawn (the longer it is). */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i - 1), b = points.get(i);
            float len = (float) Math.hypot(b.x - a.x, b.y - a.y);
            paint.setStrokeWidth(strokeWidth * Math.max(0.35f, Math.min(1.6f, 12f / Math.max(len, 1f))));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        if (points.size() == 1) canvas.drawPath(path(false), paint);
    }
}
