/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * PencilBrush: a thin grey-edged line drawn twice, slightly offset, like graphite.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class PencilBrush extends DrawingObject {
    public PencilBrush() {
        super(BrushStyleConstants.PENCIL);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeWidth(Math.max(1f, strokeWidth / 4));
        paint.setAlpha(alpha * 200 / 255);
        canvas.drawPath(path(false), paint);
        paint.setAlpha(alpha * 90 / 255);
        canvas.translate(0.8f, 0.8f);
        canvas.drawPath(path(false), paint);
        canvas.translate(-0.8f, -0.8f);
    }
}
