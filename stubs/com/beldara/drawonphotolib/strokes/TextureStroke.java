/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * TextureStroke: a line filled with a diagonal hatch of the colour.
 */
package com.beldara.drawonphotolib.strokes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

public class TextureStroke extends DrawingObject {
    private final float density;
    private Bitmap tile;

    public TextureStroke(Context context) {
        super(BrushStyleConstants.TEXTURE);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The line is filled with a diagonal hatch in the colour instead of solid paint (the tile is made on the first draw). */
    @Override
    protected void render(Canvas canvas, Paint paint, Random random) {
        if (tile == null) {
            int size = Math.max(4, Math.round(6 * density));
            tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint hatch = new Paint(Paint.ANTI_ALIAS_FLAG);
            hatch.setColor(color);
            hatch.setStrokeWidth(size / 3f);
            new Canvas(tile).drawLine(0, size, size, 0, hatch);
        }
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawPath(path(true), paint);
    }
}
