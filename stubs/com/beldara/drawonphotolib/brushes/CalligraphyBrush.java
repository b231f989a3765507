/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * CalligraphyBrush: a flat nib at 45 degrees, so the line is broad or thin by direction.
 */
package com.beldara.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class CalligraphyBrush extends DrawingObject {
    public CalligraphyBrush() {
        super(BrushStyleConstants.CALLIGRAPHY);
    }

    /** A flat nib held at 45 degrees: wide going one way, a hairline going the other. */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        // each nib quad is also outlined 1 px, so neighbouring quads leave no seam between them
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        float n = strokeWidth * 0.7f;
        PointF a = points.get(0);
        for (int i = 1; i < points.size(); i++) {
            PointF b = points.get(i);
            Path nib = new Path();
            nib.moveTo(a.x - n, a.y + n);
            nib.lineTo(a.x + n, a.y - n);
            nib.lineTo(b.x + n, b.y - n);
            nib.lineTo(b.x - n, b.y + n);
            nib.close();
            canvas.drawPath(nib, paint);
            a = b;
        }
        canvas.drawLine(a.x - n, a.y + n, a.x + n, a.y - n, paint);
    }
}
