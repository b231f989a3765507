package com.beldara.removebackgroundauto.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * Text overlay sharing the placement rules of the bitmap sticker; width and height are the text
 * box size before scaling.
 */
public class TextSticker {

    private float rotation;
    private float bottom;
    private float right;
    private float scaleY;
    private float scaleX;
    private float top;
    private float left;
    private float y;
    private float x;
    private Paint paint;
    private boolean visible;
    public String text;
    private float textSize;
    private int width;
    private int height;
    public int color;
    private int screenWidth;
    private int screenHeight;
    private int flags;

    /**
     * Text of the given size in pixels and colour; its box is the measured text, and load places
     * it.
     */
    public TextSticker(String text, float textSize, int color, Resources res) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.text = text;
        this.textSize = textSize;
        this.color = color;
        this.flags = 1;
        this.paint.setTextSize(textSize);
        this.width = (int) this.paint.measureText(text);
        Paint.FontMetrics metrics = this.paint.getFontMetrics();
        this.height = (int) (metrics.descent - metrics.ascent);
        DisplayMetrics display = res.getDisplayMetrics();
        this.screenWidth = display.widthPixels;
        this.screenHeight = display.heightPixels;
    }

    /**
     * Centres the text on rect at scale 1 (nothing changes if that leaves it off screen).
     */
    public void load(Resources res, RectF rect) {
        DisplayMetrics display = res.getDisplayMetrics();
        this.screenWidth = display.widthPixels;
        this.screenHeight = display.heightPixels;
        tryPlace(rect.centerX(), rect.centerY(), 1.0f, 1.0f, 0.0f);
    }

    /**
     * A text sticker holds no bitmap, so there is nothing to release.
     */
    public void unload() {
    }

    // Applies the transform only if the text keeps at least 100px on screen;
    // the right edge follows the measured text width at the new size.
    private boolean tryPlace(float x, float y, float scaleX, float scaleY, float rotation) {
        // Integer halving happens before scaling, so an odd width loses half a pixel per side.
        float l = x - ((this.width / 2) * scaleX);
        float t = y - ((this.height / 2) * scaleY);
        float r = x + ((this.width / 2) * scaleX);
        float b = y + ((this.height / 2) * scaleY);
        if (l > this.screenWidth - 100.0f || r < 100.0f || t > this.screenHeight - 100.0f || b < 100.0f) {
            return false;
        }
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = l;
        this.top = t;
        // Font size follows the X scale, falling back to Y and then 1 when zero; with textSize 40
        // and scale 1.5 the paint uses 60.
        getPaint().setTextSize(this.textSize * (scaleX == 0.0f ? scaleY == 0.0f ? 1.0f : scaleY : scaleX));
        float textWidth = getPaint().measureText(this.text);
        // Right is taken from the measured text, not the scaled box, so hit testing matches the
        // glyphs.
        this.right = this.left + textWidth;
        this.bottom = b;
        return true;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getRotation() {
        return this.rotation;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        float cx = (this.right + this.left) / 2.0f;
        float cy = (this.bottom + this.top) / 2.0f;
        getPaint().setColor(this.color);
        new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
        // Re-measures each frame so color or text changes keep the right edge current; this runs
        // after the centre is computed, so rotation uses the old width.
        this.right = this.left + getPaint().measureText(this.text);
        canvas.translate(cx, cy);
        canvas.rotate(this.rotation * 180.0f / 3.1415927f);
        canvas.translate(-cx, -cy);
        // Text is drawn with its baseline on the bottom edge.
        canvas.drawText(this.text, this.left, this.bottom, getPaint());
        canvas.restore();
    }

    public boolean contains(float x, float y) {
        return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
    }

    /**
     * Same axis selection as the bitmap sticker, with the same default of using the uniform scale
     * for both axes.
     */
    public boolean applyTransform(BitmapSticker.Transform transform) {
        float sx;
        float sy;
        if ((this.flags & 2) != 0) {
            sx = transform.getScaleXOrOne();
            sy = transform.getScaleYOrOne();
        } else {
            sx = transform.getScaleOrOne();
            sy = transform.getScaleOrOne();
        }
        return tryPlace(transform.getX(), transform.getY(), sx, sy, transform.getRotationOrZero());
    }
}
