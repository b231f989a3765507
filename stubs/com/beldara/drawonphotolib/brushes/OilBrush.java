/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * OilBrush: streaky bristle lines in slightly varied shades of the colour.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class OilBrush extends DrawingObject {
    public OilBrush() {
        super(BrushStyleConstants.OIL);
    }

    /** Five bristle lines side by side, each a little lighter or darker than the colour. */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        paint.setStrokeWidth(Math.max(1f, strokeWidth / 4));
        for (int i = -2; i <= 2; i++) {
            float f = 1 + i * 0.12f, o = i * strokeWidth / 5;
            paint.setColor(Color.rgb(Math.min(255, (int) (Color.red(color) * f)), Math.min(255, (int) (Color.green(color) * f)), Math.min(255, (int) (Color.blue(color) * f))));
            paint.setAlpha(alpha);
            canvas.translate(o, -o);
            canvas.drawPath(path(true), paint);
            canvas.translate(-o, o);
        }
    }
}
