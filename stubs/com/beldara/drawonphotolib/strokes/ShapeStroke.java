/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * ShapeStroke: a rectangle (or oval) outline dragged from the first touch.
 */
package com.beldara.drawonphotolib.strokes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class ShapeStroke extends DrawingObject {
    public ShapeStroke() {
        super(BrushStyleConstants.SHAPE);
    }

    /** Spans the first and the latest touch: an oval in mode 1, otherwise a rectangle. */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        PointF a = points.get(0), b = points.get(points.size() - 1);
        float l = Math.min(a.x, b.x), t = Math.min(a.y, b.y), r = Math.max(a.x, b.x), bt = Math.max(a.y, b.y);
        if (mode == 1) canvas.drawOval(l, t, r, bt, paint);
        else canvas.drawRect(l, t, r, bt, paint);
    }
}
