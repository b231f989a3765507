/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * SprayBrush: a spray can: even scatter of hard dots, kept inside the view.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class SprayBrush extends DrawingObject {
    private final int width, height;

    public SprayBrush(int width, int height) {
        super(BrushStyleConstants.SPRAY);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        if (width > 0 && height > 0) canvas.clipRect(0, 0, width, height);
        walk(canvas, paint, random, strokeWidth / 2);
        canvas.restore();
    }

    /** Even scatter of small dots over a circle three brush widths across. */
    @Override
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
        for (int i = 0; i < 20; i++) {
            double a = random.nextDouble() * 2 * Math.PI, r = Math.sqrt(random.nextDouble()) * strokeWidth * 1.5;
            canvas.drawCircle(x + (float) (r * Math.cos(a)), y + (float) (r * Math.sin(a)), 1f, paint);
        }
    }
}
