/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * NeonBrush: a glowing tube: blurred halo in the colour around a pale core.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class NeonBrush extends DrawingObject {
    public NeonBrush() {
        super(BrushStyleConstants.NEON);
    }

    /** A wide blurred glow in the colour, then a thin core close to white. */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeWidth(strokeWidth * 1.5f);
        paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path(true), paint);
        paint.setMaskFilter(null);
        paint.setStrokeWidth(Math.max(1f, strokeWidth / 3));
        paint.setColor(Color.rgb((Color.red(color) + 3 * 255) / 4, (Color.green(color) + 3 * 255) / 4, (Color.blue(color) + 3 * 255) / 4));
        paint.setAlpha(alpha);
        canvas.drawPath(path(true), paint);
    }
}
