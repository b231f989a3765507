/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * PenBrush: a smooth round line, curved through the touches.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class PenBrush extends DrawingObject {
    public PenBrush() {
        super(BrushStyleConstants.PEN);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        canvas.drawPath(path(true), paint);
    }
}
