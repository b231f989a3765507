/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * HighlighterBrush: a very wide, flat-ended, mostly see-through band.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class HighlighterBrush extends DrawingObject {
    public HighlighterBrush() {
        super(BrushStyleConstants.HIGHLIGHTER);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeWidth(strokeWidth * 2.5f);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAlpha(alpha * 90 / 255);
        canvas.drawPath(path(false), paint);
    }
}
