/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * SoftBrush: a line with blurred edges; the lower the hardness the wider the blur.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.BlurMaskFilter;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class SoftBrush extends DrawingObject {
    public SoftBrush() {
        super(BrushStyleConstants.SOFT);
    }

    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        float blur = Math.max(1f, strokeWidth * (100 - hardness) / 200f);
        paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path(true), paint);
    }
}
