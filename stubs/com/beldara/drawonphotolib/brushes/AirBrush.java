/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * AirBrush: an airbrush: faint dots thick at the centre, thinning out, kept inside the view.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class AirBrush extends DrawingObject {
    private final int width, height;

    public AirBrush(int width, int height) {
        super(BrushStyleConstants.AIRBRUSH);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(alpha * 110 / 255);
        canvas.save();
        if (width > 0 && height > 0) canvas.clipRect(0, 0, width, height);
        walk(canvas, paint, random, strokeWidth / 3);
        canvas.restore();
    }

    /** Faint dots, dense at the centre and thinning out (a bell curve around the touch). */
    @Override
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
        for (int i = 0; i < 30; i++)
            canvas.drawCircle(x + (float) random.nextGaussian() * strokeWidth / 2, y + (float) random.nextGaussian() * strokeWidth / 2, 1.5f, paint);
    }
}
