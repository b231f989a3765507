/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * CharcoalBrush: rough short smudges at random angles.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class CharcoalBrush extends DrawingObject {
    public CharcoalBrush() {
        super(BrushStyleConstants.CHARCOAL);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeWidth(1.5f);
        walk(canvas, paint, random, strokeWidth / 3);
    }

    /** Short smudges at random angles and strengths. */
    @Override
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
        for (int i = 0; i < 4; i++) {
            double a = random.nextDouble() * Math.PI;
            float dx = (float) Math.cos(a) * strokeWidth / 3, dy = (float) Math.sin(a) * strokeWidth / 3;
            float cx = x + (random.nextFloat() - 0.5f) * strokeWidth, cy = y + (random.nextFloat() - 0.5f) * strokeWidth;
            paint.setAlpha(alpha * (80 + random.nextInt(140)) / 255);
            canvas.drawLine(cx - dx, cy - dy, cx + dx, cy + dy, paint);
        }
    }
}
