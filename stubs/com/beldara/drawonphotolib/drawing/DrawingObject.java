/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * DrawingObject: the one stroke type every brush extends. It keeps the brush settings and the touch
 * points of one gesture; each brush kind differs only in render (or dab) below.
 */
package com.beldara.drawonphotolib.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Random;

public abstract class DrawingObject {
    protected int color = Color.BLACK;
    protected int alpha = 255;
    protected float strokeWidth = 15f;
    /** 0..100; only the soft brush uses it (lower is blurrier). */
    protected int hardness = 50;
    /** Pixels between dabs for dab brushes; 0 lets each brush pick its own. */
    protected int spacing;
    protected int mode;
    protected int style;
    protected Paint.Cap strokeCap = Paint.Cap.ROUND;
    protected final ArrayList<PointF> points = new ArrayList<>();

    protected DrawingObject(int style) {
        this.style = style;
    }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public int getRed() { return Color.red(color); }
    public int getGreen() { return Color.green(color); }
    public int getBlue() { return Color.blue(color); }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getAlpha() { return alpha; }
    public void setStrokeWidth(float width) { this.strokeWidth = width; }
    public int getStrokeWidth() { return Math.round(strokeWidth); }
    public void setHardness(float hardness) { this.hardness = Math.round(hardness); }
    public int getHardness() { return hardness; }
    public void setSpacing(int spacing) { this.spacing = spacing; }
    public int getSpacing() { return spacing; }
    public void setMode(int mode) { this.mode = mode; }
    public int getMode() { return mode; }
    public void setStyle(int style) { this.style = style; }
    public int getStyle() { return style; }
    public void setStrokeCap(Paint.Cap cap) { this.strokeCap = cap; }

    /** DOWN, MOVE and UP each add their point (a repeated point is skipped). */
    public void handleTouchEvent(MotionEvent event) {
        PointF last = points.isEmpty() ? null : points.get(points.size() - 1);
        if (last == null || last.x != event.getX() || last.y != event.getY())
            points.add(new PointF(event.getX(), event.getY()));
    }

    /** Nothing is drawn before the first touch. The random source restarts on every draw, so a redraw gives the same pixels. */
    public void draw(Canvas canvas) {
        if (points.isEmpty()) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(strokeCap);
        paint.setStrokeJoin(Paint.Join.ROUND);
        render(canvas, paint, new Random(7));
    }

    /** The plain stroke: straight segments through the touches. */
    protected void render(Canvas canvas, Paint paint, Random random) {
        canvas.drawPath(path(false), paint);
    }

    /** Called at every step along the touches by walk. */
    protected void dab(Canvas canvas, Paint paint, Random random, float x, float y) {
    }

    /** Straight segments, or quadratic curves through the segment midpoints when smooth. */
    protected Path path(boolean smooth) {
        Path path = new Path();
        PointF p = points.get(0);
        path.moveTo(p.x, p.y);
        if (points.size() == 1) path.lineTo(p.x + 0.1f, p.y);
        for (int i = 1; i < points.size(); i++) {
            PointF q = points.get(i);
            if (smooth && i < points.size() - 1) path.quadTo(q.x, q.y, (q.x + points.get(i + 1).x) / 2, (q.y + points.get(i + 1).y) / 2);
            else path.lineTo(q.x, q.y);
        }
        return path;
    }

    /** Calls dab at the first touch and then every step pixels (or spacing, if set) along the segments. */
    protected void walk(Canvas canvas, Paint paint, Random random, float step) {
        step = spacing > 0 ? spacing : Math.max(1f, step);
        PointF prev = points.get(0);
        dab(canvas, paint, random, prev.x, prev.y);
        float carried = 0;
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            float dx = p.x - prev.x, dy = p.y - prev.y, len = (float) Math.hypot(dx, dy);
            float t = step - carried;
            for (; t <= len; t += step) dab(canvas, paint, random, prev.x + dx * t / len, prev.y + dy * t / len);
            carried = len - (t - step);
            prev = p;
        }
    }
}
