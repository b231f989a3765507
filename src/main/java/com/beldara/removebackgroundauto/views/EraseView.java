package com.beldara.removebackgroundauto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldara.removebackgroundauto.imaging.BitmapHistory;
import com.beldara.removebackgroundauto.imaging.FloodFill;
import com.beldara.removebackgroundauto.paths.PathSegment;
import com.beldara.removebackgroundauto.paths.TaskCallback;

/**
 * Shows the photo being cut out, fitted to the view and centred, over a checkerboard so erased
 * parts show. In auto mode a tap clears the connected region of similar colour (FloodFill); in
 * manual mode a stroke erases to transparent, or with the adder brings back the original's
 * pixels; in zoom mode one finger moves and two fingers zoom the photo without editing. Every edit
 * is a whole state in a BitmapHistory, so undo and redo step through at most four states.
 */
public class EraseView extends View {

    private TaskCallback loadListener;
    private boolean loadNotified;

    // The working image, a mutable copy owned by this view; the original is the caller's.
    private Bitmap edited;
    private Bitmap original;
    private BitmapHistory history = new BitmapHistory();

    private boolean zoom;
    private boolean autoMode;
    private boolean adderMode;
    // Brush width in view pixels; a stroke keeps the matching width in bitmap pixels.
    private int brushSize = 20;

    // drawMatrix maps bitmap pixels to view pixels: the fit, then the user's zoom and pan.
    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    // The stroke being drawn, in bitmap pixels; it is shown over the image and applied on release.
    private PathSegment stroke;
    private int strokeCount;
    private float lastX, lastY;

    private final Matrix gestureStart = new Matrix();
    private float startX, startY, startDistance, startMidX, startMidY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint checkerPaint = new Paint();

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a checkerboard of 12 dp squares behind the photo shows where it is transparent
        int cell = Math.max(1, Math.round(12 * getResources().getDisplayMetrics().density));
        // A 2×2-cell tile with grey top-right and bottom-left cells, repeated by the shader.
        Bitmap cells = Bitmap.createBitmap(2 * cell, 2 * cell, Bitmap.Config.ARGB_8888);
        cells.eraseColor(Color.WHITE);
        Canvas cellCanvas = new Canvas(cells);
        Paint grey = new Paint();
        grey.setColor(Color.LTGRAY);
        cellCanvas.drawRect(cell, 0, 2 * cell, cell, grey);
        cellCanvas.drawRect(0, cell, cell, 2 * cell, grey);
        BitmapShader checker = new BitmapShader(cells, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        checkerPaint.setShader(checker);
    }

    /**
     * The listener hears onFinished once, just after the view first has a size, so the caller can
     * load the bitmaps at that size.
     */
    public void setLoadListener(TaskCallback listener) {
        loadListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
        // Only once, even if the size changes later. Posting lets the size pass finish before the
        // caller loads.
        if (!loadNotified && w > 0 && h > 0 && loadListener != null) {
            loadNotified = true;
            post(new Runnable() {
                @Override
                public void run() {
                    loadListener.onFinished();
                }
            });
        }
    }

    /**
     * Starts editing a copy of edited; original is only read (by the adder) and stays the
     * caller's. Either may be null after a failed load: with no edited image nothing is shown or
     * edited.
     */
    public void setBitmaps(Bitmap edited, Bitmap original) {
        // The old working image and its history are freed before the new history replaces them.
        releaseEdited();
        history = new BitmapHistory();
        this.original = original;
        if (edited != null) {
            // A mutable copy, since strokes are drawn into it with a Canvas. It is pushed as the
            // first state so undo can return to it.
            this.edited = edited.copy(Bitmap.Config.ARGB_8888, true);
            history.push(this.edited);
        }
        // A new photo starts fitted, without the previous zoom.
        zoomMatrix.reset();
        updateMatrix();
        invalidate();
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setAdderMode(boolean adderMode) {
        this.adderMode = adderMode;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void undo() {
        // Refused during a stroke, which is drawn into the working image on release and would land
        // on the undone state.
        if (edited != null && stroke == null) {
            showState(history.undo());
        }
    }

    public void redo() {
        if (edited != null && stroke == null) {
            showState(history.redo());
        }
    }

    /**
     * A copy of the current image, transparent where erased; the caller may recycle it.
     */
    public Bitmap getErasedBitmap() {
        return edited == null ? null : edited.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * A copy of the original image; the caller may recycle it.
     */
    public Bitmap getOriginalBitmap() {
        return original == null ? null : original.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Frees the working image and the history; the original stays the caller's to recycle.
     */
    public void release() {
        releaseEdited();
        original = null;
        stroke = null;
    }

    private void releaseEdited() {
        if (edited != null) {
            edited.recycle();
            edited = null;
        }
        history.release(getContext());
    }

    // History entries stay in the history, so the view edits a copy of the one shown.
    private void showState(Bitmap state) {
        Bitmap old = edited;
        edited = state.copy(Bitmap.Config.ARGB_8888, true);
        old.recycle();
        invalidate();
    }

    private void updateMatrix() {
        if (edited == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The fit keeps the aspect ratio and centres. A 1000×500 bitmap in a 500×500 view gets
        // scale 0.5 and a 125 px top offset.
        float scale = Math.min((float) getWidth() / edited.getWidth(),
                (float) getHeight() / edited.getHeight());
        fitMatrix.setScale(scale, scale);
        fitMatrix.postTranslate((getWidth() - edited.getWidth() * scale) / 2f,
                (getHeight() - edited.getHeight() * scale) / 2f);
        drawMatrix.set(fitMatrix);
        // The zoom comes after the fit, in view pixels, so zoomTouch can pivot on finger
        // positions.
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (edited == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, edited.getWidth(), edited.getHeight());
        drawMatrix.mapRect(bounds);
        // Drawn in view pixels, outside the concat, so the squares stay 12 dp at any zoom and
        // cover only the photo's bounds.
        canvas.drawRect(bounds, checkerPaint);

        canvas.save();
        canvas.concat(drawMatrix);
        if (stroke != null) {
            // The preview goes into a layer the size of the bitmap, so CLEAR removes only the
            // photo's pixels there and the checkerboard shows through.
            int layer = canvas.saveLayer(0, 0, edited.getWidth(), edited.getHeight(), null);
            canvas.drawBitmap(edited, 0, 0, bitmapPaint);
            canvas.drawPath(stroke.getPath(), strokePaint(stroke.getSize()));
            canvas.restoreToCount(layer);
        } else {
            canvas.drawBitmap(edited, 0, 0, bitmapPaint);
        }
        canvas.restore();
    }

    /**
     * Erasing clears to transparent; the adder copies the original's pixels (scaled to the
     * working image, in case their sizes differ) in place of what is there.
     */
    private Paint strokePaint(int size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        if (adderMode) {
            BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix toEdited = new Matrix();
            // Maps original pixels onto working pixels. An original of 2000×1000 over a 1000×500
            // working image gives 0.5 on both axes.
            toEdited.setScale((float) edited.getWidth() / original.getWidth(),
                    (float) edited.getHeight() / original.getHeight());
            shader.setLocalMatrix(toEdited);
            paint.setShader(shader);
            // SRC replaces colour and alpha, so erased pixels come back with the original's alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (edited == null) {
            return false;
        }
        if (zoom) {
            return zoomTouch(event);
        }
        // Touches are mapped into bitmap pixels, the space of strokes and the flood fill.
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (autoMode) {
                    clearRegionAt((int) x, (int) y);
                } else if (!adderMode || original != null) {
                    Path path = new Path();
                    path.moveTo(x, y);
                    // A tap without moving still marks one dot of the brush.
                    path.lineTo(x, y);
                    // mapRadius(1) is view pixels per bitmap pixel. A brush of 20 at scale 0.5
                    // gives 40 bitmap pixels, the same width on screen.
                    int size = Math.max(1, Math.round(brushSize / drawMatrix.mapRadius(1f)));
                    stroke = new PathSegment(path, size, strokeCount++);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    // The last point is the control and the midpoint the end, which smooths the
                    // line. The path trails half a step behind and is closed by the lineTo on
                    // release.
                    stroke.getPath().quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    stroke.getPath().lineTo(x, y);
                    // The stroke is applied once, on release, then the result becomes a new
                    // history state.
                    new Canvas(edited).drawPath(stroke.getPath(), strokePaint(stroke.getSize()));
                    stroke = null;
                    history.push(edited);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke changes nothing and adds no state.
                stroke = null;
                invalidate();
                break;
        }
        return true;
    }

    private void clearRegionAt(int x, int y) {
        // Taps off the photo, such as in the margins left by the fit, do nothing.
        if (x < 0 || y < 0 || x >= edited.getWidth() || y >= edited.getHeight()) {
            return;
        }
        Bitmap cleared = FloodFill.floodFill(edited, x, y, edited.getWidth(), edited.getHeight());
        // The fill returns a new bitmap, which replaces the working one.
        edited.recycle();
        edited = cleared;
        history.push(edited);
        invalidate();
    }

    private boolean zoomTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A distance of 0 marks a one-finger pan measured from this point.
                gestureStart.set(zoomMatrix);
                startX = event.getX();
                startY = event.getY();
                startDistance = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    gestureStart.set(zoomMatrix);
                    // If both fingers start at the same point the distance is 0, so moves pan from
                    // the first touch until a finger is lifted.
                    startDistance = distance(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startMidY = (event.getY(0) + event.getY(1)) / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                zoomMatrix.set(gestureStart);
                // With more than two fingers only the first two are used.
                if (startDistance > 0 && event.getPointerCount() >= 2) {
                    float scale = distance(event) / startDistance;
                    // Scaling about the start midpoint and then shifting by the midpoint's travel
                    // keeps the content under the fingers.
                    zoomMatrix.postScale(scale, scale, startMidX, startMidY);
                    zoomMatrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - startMidX,
                            (event.getY(0) + event.getY(1)) / 2 - startMidY);
                } else if (startDistance == 0) {
                    zoomMatrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                updateMatrix();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on moving the photo from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                gestureStart.set(zoomMatrix);
                startDistance = 0;
                startX = event.getX(remaining);
                startY = event.getY(remaining);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
