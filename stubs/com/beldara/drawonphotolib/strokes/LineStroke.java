/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * LineStroke: one straight line from the first touch to the latest.
 */
package com.beldara.drawonphotolib.strokes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class LineStroke extends DrawingObject {
    public LineStroke() {
        super(BrushStyleConstants.LINE);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        PointF a = points.get(0), b = points.get(points.size() - 1);
        canvas.drawLine(a.x, a.y, b.x + (a.equals(b) ? 0.1f : 0), b.y, paint);
    }
}
