/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * GradientStroke: a line whose colour fades across the view.
 */
package com.beldara.drawonphotolib.strokes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class GradientStroke extends DrawingObject {
    private final int width, height;

    public GradientStroke(int width, int height) {
        super(BrushStyleConstants.GRADIENT);
        this.width = width;
        this.height = height;
    }

    /** The colour fades to a pale tint of itself from the top-left to the bottom-right of the view. */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        int pale = Color.rgb((Color.red(color) + 2 * 255) / 3, (Color.green(color) + 2 * 255) / 3, (Color.blue(color) + 2 * 255) / 3);
        paint.setShader(new LinearGradient(0, 0, Math.max(1, width), Math.max(1, height), color, pale, Shader.TileMode.CLAMP));
        paint.setAlpha(alpha);
        canvas.drawPath(path(true), paint);
    }
}
