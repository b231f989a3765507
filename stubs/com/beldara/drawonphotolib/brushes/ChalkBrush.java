/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * ChalkBrush: dusty grains with gaps across the brush width.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class ChalkBrush extends DrawingObject {
    public ChalkBrush() {
        super(BrushStyleConstants.CHALK);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStyle(Paint.Style.FILL);
        walk(canvas, paint, random, 2);
    }

    /** Broken, dusty grains: some spots are skipped, the rest vary in strength. */
    @Override
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
        for (int i = 0; i < 4; i++) {
            if (random.nextFloat() < 0.35f) continue;
            paint.setAlpha(alpha * (150 + random.nextInt(106)) / 255);
            canvas.drawCircle(x + (random.nextFloat() - 0.5f) * strokeWidth, y + (random.nextFloat() - 0.5f) * strokeWidth, 1.2f, paint);
        }
    }
}
