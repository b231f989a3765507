/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * DashedBrush: a line broken into flat-ended dashes three widths long.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.DashPathEffect;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class DashedBrush extends DrawingObject {
    public DashedBrush() {
        super(BrushStyleConstants.DASHED);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth * 3, strokeWidth * 2}, 0));
        canvas.drawPath(path(false), paint);
    }
}
