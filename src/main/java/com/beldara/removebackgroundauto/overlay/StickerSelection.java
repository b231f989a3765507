package com.beldara.removebackgroundauto.overlay;

import android.view.MotionEvent;

/**
 * Multi-touch controller for stickers: one finger drags the item under it, two fingers scale and
 * rotate it through a BitmapSticker.Transform. The listener finds items, reads their current
 * transform, applies new ones, and hears of taps. Every touch-down and touch-up is reported
 * through onTouchDown (with a null item on the way up), so views can show and clear guides.
 */
public class StickerSelection {

    /**
     * A touch that moves less than this many pixels from where it went down, with one finger
     * only, is a tap.
     */
    private static final float TAP_SLOP = 10.0f;
    /**
     * Below this finger distance a two-finger gesture does not scale or rotate, since the ratio
     * and angle are unstable.
     */
    private static final float MIN_SPAN = 30.0f;

    /**
     * The listener's contract: findItemAt returns the item under the touch or null. onTouchDown
     * hears every first touch and every finger added or lifted, and gets null on release or
     * cancel. fillTransform copies the item's transform into out when a gesture is anchored.
     */
    public interface TouchListener {
        Object findItemAt(StickerSelectionInfo info);

        void onTouchDown(Object item, StickerSelectionInfo info);

        void fillTransform(Object item, BitmapSticker.Transform out);

        boolean onTouchMove(Object item, BitmapSticker.Transform transform, StickerSelectionInfo info);

        void onItemSelected(Object item, StickerSelectionInfo info);
    }

    private final TouchListener listener;
    private final StickerSelectionInfo info = new StickerSelectionInfo();
    private final BitmapSticker.Transform start = new BitmapSticker.Transform();
    private final BitmapSticker.Transform current = new BitmapSticker.Transform();
    private Object item;
    // touch values when the gesture was (re)anchored
    private float startX;
    private float startY;
    private float startSpan;
    private float startSpanX;
    private float startSpanY;
    private float startAngle;
    private int anchoredPoints;
    // tap detection
    private boolean tapPossible;
    private float downX;
    private float downY;

    public StickerSelection(TouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Cancel counts as a release, so isDown is false and the item is dropped, but only a real
        // ACTION_UP can end in a tap.
        boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // A lifted finger still appears in its POINTER_UP event, so it is left out here.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // Filled before the switch so every listener call below sees this event's points, without
        // the lifted finger.
        info.set(event, skip, !up);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tapPossible = true;
                downX = info.getX();
                downY = info.getY();
                // The item is looked up once at the first touch. Later fingers look again only if
                // this one found nothing.
                item = listener.findItemAt(info);
                listener.onTouchDown(item, info);
                // Anchoring here makes the first move measure from the touch-down point instead of
                // from the last gesture.
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger, or lifting one of two, rules out a tap for the rest of the
                // gesture.
                tapPossible = false;
                if (item == null) {
                    item = listener.findItemAt(info);
                }
                listener.onTouchDown(item, info);
                // The midpoint jumps when a finger is added or lifted. With fingers at (100,100)
                // and (200,100) it moves from (100,100) to (150,100), and without re-anchoring the
                // item would leap 50 px.
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapPossible && Math.hypot(info.getX() - downX, info.getY() - downY) > TAP_SLOP) {
                    tapPossible = false;
                }
                if (item != null) {
                    // A move is only measured against an anchor taken with the same number of
                    // fingers.
                    if (info.getNumTouchPoints() != anchoredPoints) {
                        anchor();
                    }
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before the listener calls so the next gesture always starts without an
                // item.
                Object touched = item;
                item = null;
                listener.onTouchDown(null, info);
                // A tap needs the item found at the first touch, one finger throughout, less than
                // TAP_SLOP of travel, and a real lift.
                if (action == MotionEvent.ACTION_UP && tapPossible && touched != null) {
                    listener.onItemSelected(touched, info);
                }
                tapPossible = false;
                break;
        }
        return true;
    }

    /**
     * Remembers the item's transform and the current touch points, so later moves are measured
     * from here and the item does not jump when a finger is added or lifted.
     */
    private void anchor() {
        anchoredPoints = info.getNumTouchPoints();
        if (item == null) {
            return;
        }
        listener.fillTransform(item, start);
        startX = info.getX();
        startY = info.getY();
        startSpan = info.getSpan();
        startSpanX = info.getSpanX();
        startSpanY = info.getSpanY();
        startAngle = info.getAngle();
    }

    /**
     * Translation follows the midpoint's travel. Scale follows the span ratio: a span going from
     * 100 to 150 with start scale 2 gives 3. The has-flags are copied from the start, so the
     * listener decides which parts apply.
     */
    private void move() {
        float x = start.x + (info.getX() - startX);
        float y = start.y + (info.getY() - startY);
        float scale = start.scale;
        float scaleX = start.scaleX;
        float scaleY = start.scaleY;
        float rotation = start.rotation;
        // One finger has span 0, below MIN_SPAN, so single-finger moves only translate.
        if (info.getNumTouchPoints() >= 2 && startSpan >= MIN_SPAN && info.getSpan() >= MIN_SPAN) {
            scale = start.scale * info.getSpan() / startSpan;
            // Each axis scales only if its own span is wide enough, so two fingers side by side
            // (spanY near 0) leave scaleY alone.
            if (startSpanX >= MIN_SPAN && info.getSpanX() >= MIN_SPAN) {
                scaleX = start.scaleX * info.getSpanX() / startSpanX;
            }
            if (startSpanY >= MIN_SPAN && info.getSpanY() >= MIN_SPAN) {
                scaleY = start.scaleY * info.getSpanY() / startSpanY;
            }
            // The angle difference is not wrapped. Crossing the ±π line changes rotation by 2π,
            // which is the same orientation.
            rotation = start.rotation + (info.getAngle() - startAngle);
        }
        current.setAll(x, y, start.hasScale, scale, start.hasScaleXY, scaleX, scaleY, start.hasRotation, rotation);
        listener.onTouchMove(item, current, info);
    }

    /**
     * The touch points of one event: with two or more fingers, getX and getY give the midpoint
     * of the first two.
     */
    public static class StickerSelectionInfo {
        /**
         * Fingers past the tenth are dropped.
         */
        private static final int MAX_POINTS = 10;
        private float[] xs = new float[MAX_POINTS];
        private float[] ys = new float[MAX_POINTS];
        private float[] pressures = new float[MAX_POINTS];
        private int numPoints;
        private boolean down;

        /**
         * A skipIndex of -1 skips nothing.
         */
        void set(MotionEvent event, int skipIndex, boolean down) {
            int n = 0;
            for (int i = 0; i < event.getPointerCount() && n < MAX_POINTS; i++) {
                if (i == skipIndex) {
                    continue;
                }
                xs[n] = event.getX(i);
                ys[n] = event.getY(i);
                pressures[n] = event.getPressure(i);
                n++;
            }
            this.numPoints = n;
            this.down = down;
        }

        /**
         * Copies all ten slots, including ones beyond numPoints.
         */
        public void copyFrom(StickerSelectionInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            this.numPoints = other.numPoints;
            this.down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        /**
         * These return the live arrays, which the next event overwrites. Keep a copy with
         * copyFrom.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public float getX() {
            return numPoints >= 2 ? (xs[0] + xs[1]) / 2.0f : xs[0];
        }

        public float getY() {
            return numPoints >= 2 ? (ys[0] + ys[1]) / 2.0f : ys[0];
        }

        float getSpanX() {
            return numPoints >= 2 ? Math.abs(xs[1] - xs[0]) : 0.0f;
        }

        float getSpanY() {
            return numPoints >= 2 ? Math.abs(ys[1] - ys[0]) : 0.0f;
        }

        float getSpan() {
            return (float) Math.hypot(getSpanX(), getSpanY());
        }

        /**
         * Angle of the line from the first finger to the second, in radians as the stickers store
         * rotation.
         */
        float getAngle() {
            // atan2 gives a result in (-π, π], measured from the first finger to the second.
            return numPoints >= 2 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0.0f;
        }
    }
}
