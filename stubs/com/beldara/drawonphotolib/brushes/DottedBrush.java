/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * DottedBrush: round dots one brush width across, spaced two widths apart.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class DottedBrush extends DrawingObject {
    public DottedBrush() {
        super(BrushStyleConstants.DOTTED);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStyle(Paint.Style.FILL);
        walk(canvas, paint, random, strokeWidth * 2);
    }

    @Override
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
        canvas.drawCircle(x, y, strokeWidth / 2, paint);
    }
}
