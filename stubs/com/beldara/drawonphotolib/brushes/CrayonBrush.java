/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * CrayonBrush: waxy specks of uneven strength across the brush width.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class CrayonBrush extends DrawingObject {
    public CrayonBrush() {
        super(BrushStyleConstants.CRAYON);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStyle(Paint.Style.FILL);
        walk(canvas, paint, random, strokeWidth / 4);
    }

    @Override
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
        for (int i = 0; i < 8; i++) {
            float dx = (random.nextFloat() - 0.5f) * strokeWidth, dy = (random.nextFloat() - 0.5f) * strokeWidth;
            paint.setAlpha(alpha * (120 + random.nextInt(136)) / 255);
            canvas.drawRect(x + dx, y + dy, x + dx + 2, y + dy + 2, paint);
        }
    }
}
