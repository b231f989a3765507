/*
 * Holds a bitmap shown on screen as a box that can be moved, scaled and rotated. setup must run
 * before drawing or transforming, since it fixes the screen size, the stored position and the
 * bitmap size that tryPlace uses. applyTransform turns a Transform into scales and hands them to
 * tryPlace, which commits the new box only while at least 100px of it stays on screen. draw
 * renders the bitmap into that box, turned about its centre, with an optional padded border behind
 * it.
 */
package com.beldara.removebackgroundauto.overlay;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class BitmapSticker {
    private Bitmap bitmap;
    private float right;
    private float left;
    private float bottom;
    private float top;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private float rotation;
    private int type;
    private boolean borderVisible;
    private boolean locked;
    /**
     * Bit 2 selects separate x and y scaling in applyTransform. The constructor sets this field to
     * 1, so that bit starts clear.
     */
    private int flags;
    /**
     * Pixels the border extends past each edge of the bitmap.
     */
    private int padding = 12;

    /**
     * Leaves initial set, so the first setup places the sticker at the given position.
     */
    public BitmapSticker(Bitmap bitmap, Resources res) {
        this.flags = 1;
        this.borderColor = Color.WHITE;
        this.paint = new Paint();
        this.shape = 0;
        this.bitmap = bitmap;
        this.initial = true;
        updateScreenSize(res);
    }

    /**
     * In landscape, width takes the longer display side, otherwise the shorter, so
     * the bounds stay right even if the metrics lag a rotation.
     */
    private void updateScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            this.screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
            return;
        }
        this.screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        this.screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    // Applies the transform only if the sticker keeps at least 100px on screen;
    // the very first placement snaps to the stored position at scale 1.
    private boolean tryPlace(float x, float y, float scaleX, float scaleY, float rotation) {
        float w = getBitmap().getWidth();
        float h = getBitmap().getHeight();
        float l = x - ((this.bitmapWidth / 2) * scaleX);
        float t = y - ((this.bitmapHeight / 2) * scaleY);
        float r = x + ((this.bitmapWidth / 2) * scaleX);
        float b = y + ((this.bitmapHeight / 2) * scaleY);
        // Example on a 1080×1920 screen with a 400×300 bitmap at scale 1: centre x 1100 gives left
        // 900, within 980, so it is accepted; centre x 1200 gives left 1000 and is rejected,
        // leaving every field unchanged. The halves use integer division, so an odd width of 401
        // counts as 200 on each side.
        if (l > this.screenWidth - 100.0f || r < 100.0f || t > this.screenHeight - 100.0f || b < 100.0f) {
            return false;
        }
        this.centerX = x;
        this.centerY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
        // The box then takes the bitmap's current size at position[0], position[1], and the centre
        // is recomputed from it. position needs at least two entries.
        if (this.initial) {
            this.right = w;
            this.bottom = h;
            this.left = this.position[0];
            this.top = this.position[1];
            this.right += this.left;
            this.bottom += this.top;
            this.centerX = this.left + ((this.right - this.left) / 2.0f);
            this.centerY = this.top + ((this.bottom - this.top) / 2.0f);
            this.scaleX = 1.0f;
            this.scaleY = 1.0f;
        }
        this.initial = false;
        return true;
    }

    public int getType() {
        return this.type;
    }

    public boolean getBorderVisible() {
        return this.borderVisible;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Drops the bitmap when the screen is left, so it can be collected.
     */
    public void unload() {
        this.bitmap = null;
    }
    private Paint paint;
    private int bitmapWidth;
    private int bitmapHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean initial;
    private int alpha = 255;
    private int borderColor;
    private int shape;
    /**
     * Top-left corner used for the first placement, x then y.
     */
    int[] position;

    public void setup(Resources resources, int[] position) {
        updateScreenSize(resources);
        this.position = position;
        this.bitmapWidth = getBitmap().getWidth();
        this.bitmapHeight = getBitmap().getHeight();
        // Outside the first setup, the centre and scales carry over. Only a box that drifted past
        // the 100px margin, judged by the bounds of the last placement, has its centre moved to
        // 100px from that edge.
        float x = this.centerX;
        float y = this.centerY;
        float sx = this.scaleX;
        float sy = this.scaleY;
        if (this.initial) {
            // The random centre lies at least 100px inside each edge, so on a screen of at least
            // 200px each way the check in tryPlace passes and, with initial still set, the sticker
            // ends at position at scale 1. Example for s: a 1920px long screen side and a 960px
            // long bitmap side give 0.2 up to 0.8.
            x = ((float) (Math.random() * (this.screenWidth - 200.0f))) + 100.0f;
            y = ((float) (Math.random() * (this.screenHeight - 200.0f))) + 100.0f;
            float s = (float) ((float) Math.max(this.screenWidth, this.screenHeight) / Math.max(this.bitmapWidth, this.bitmapHeight) * Math.random() * 0.3d + 0.2d);
            sx = s;
            sy = s;
        } else {
            // pull the sticker back onto the screen if it drifted off
            if (this.right < 100.0f) {
                x = 100.0f;
            } else if (this.left > this.screenWidth - 100.0f) {
                x = this.screenWidth - 100.0f;
            }
            if (this.bottom < 100.0f) {
                y = 100.0f;
            } else if (this.top > this.screenHeight - 100.0f) {
                y = this.screenHeight - 100.0f;
            }
        }
        // The result is ignored, so a rejected placement keeps the previous fields; the rotation
        // passed in is always 0.
        tryPlace(x, y, sx, sy, 0.0f);
    }

    public void draw(Canvas canvas) {
        this.paint.setAlpha(this.alpha);
        canvas.save();
        float cx = (this.right + this.left) / 2.0f;
        float cy = (this.bottom + this.top) / 2.0f;
        if (getBitmap() == null) {
            canvas.setBitmap(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));

        } else {
            Rect rect = new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
            canvas.translate(cx, cy);
            // The rotation is stored in radians and turned into degrees about the box centre; π/2
            // gives 90.
            canvas.rotate(this.rotation * 180.0f / 3.1415927f);
            canvas.translate(-cx, -cy);
            if (getBorderVisible()) {
                Paint paint = new Paint();
                paint.setColor(this.borderColor);
                paint.setAlpha(this.alpha);
                Path path = new Path();
                switch (this.shape) {
                    case 0:
                        // The border is a filled rectangle 12px larger on each side, drawn before
                        // the bitmap, which is stretched over its middle. Shapes other than 0 draw
                        // an empty path.
                        canvas.drawRect(new Rect(((int) this.left) - this.padding, ((int) this.top) - this.padding, ((int) this.right) + this.padding, ((int) this.bottom) + this.padding), paint);

                        break;
                    default:
                        break;
                }
                if (this.shape != 0) {
                    canvas.drawPath(path, paint);
                }
            }
            // This paint is the field, carrying the alpha set above, because the border paint only
            // exists inside the block above.
            canvas.drawBitmap(getBitmap(), null, rect, paint);
            canvas.restore();
        }
    }

    /**
     * Hit test on the unrotated box, inclusive on every edge; rotation is not taken into account.
     */
    public boolean contains(float x, float y) {
        return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
    }

    /**
     * With flag bit 2 set the two axes take the separate x and y scales; otherwise both use the
     * uniform scale, keeping the aspect ratio. Flags start at 1, so by default the uniform scale
     * drives both.
     */
    public boolean applyTransform(Transform transform) {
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

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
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

    /**
     * Carries the values of one gesture. The scale and rotation getters return scale 1 or rotation
     * 0 when their has-flag is unset. A zero scale is stored as 1, and setBasic leaves the flags
     * as they were.
     */
    public static class Transform {
        float x;
        float y;
        float scale;
        float scaleX;
        float scaleY;
        float rotation;
        boolean hasScale;
        boolean hasScaleXY;
        boolean hasRotation;

        protected void setBasic(float x, float y, float scale, float scaleX, float scaleY, float rotation) {
            this.x = x;
            this.y = y;
            this.scale = scale == 0.0f ? 1.0f : scale;
            this.scaleX = scaleX == 0.0f ? 1.0f : scaleX;
            this.scaleY = scaleY == 0.0f ? 1.0f : scaleY;
            this.rotation = rotation;
        }

        public void setAll(float x, float y, boolean hasScale, float scale, boolean hasScaleXY, float scaleX, float scaleY, boolean hasRotation, float rotation) {
            this.x = x;
            this.y = y;
            this.hasScale = hasScale;
            this.scale = scale == 0.0f ? 1.0f : scale;
            this.hasScaleXY = hasScaleXY;
            this.scaleX = scaleX == 0.0f ? 1.0f : scaleX;
            this.scaleY = scaleY == 0.0f ? 1.0f : scaleY;
            this.hasRotation = hasRotation;
            this.rotation = rotation;

        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public float getScaleOrOne() {
            return !this.hasScale ? 1.0f : this.scale;
        }

        public float getScaleXOrOne() {
            return !this.hasScaleXY ? 1.0f : this.scaleX;
        }

        public float getScaleYOrOne() {
            // The x and y scales share one flag.
            return !this.hasScaleXY ? 1.0f : this.scaleY;
        }

        public float getRotationOrZero() {
            return !this.hasRotation ? 0.0f : this.rotation;
        }
    }
}
