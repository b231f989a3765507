/*
 * Renders a collage in layers: an optional texture background, every PhotoSticker, then text and
 * bitmap stickers, then finished and in-progress freehand strokes, then touch markers. All items
 * live in one mixed images list whose order decides both draw order within each group and hit
 * priority, and a touched item is moved to the end. In freehand mode, MotionEvents build a
 * DrawingObject chosen by brushType, and finished strokes go onto drawnStrokes with a separate
 * stack for undo and redo. Otherwise, events go to StickerSelection, which calls back findItemAt,
 * fillTransform, onTouchDown, onTouchMove and onItemSelected. Brush settings come from
 * setDrawingObject.
 */
package com.beldara.removebackgroundauto.collage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldara.drawonphotolib.brushes.CalligraphyBrush;
import com.beldara.drawonphotolib.brushes.ChalkBrush;
import com.beldara.drawonphotolib.brushes.CrayonBrush;
import com.beldara.drawonphotolib.brushes.DashedBrush;
import com.beldara.drawonphotolib.brushes.DottedBrush;
import com.beldara.drawonphotolib.brushes.HighlighterBrush;
import com.beldara.drawonphotolib.brushes.MarkerBrush;
import com.beldara.drawonphotolib.brushes.NeonBrush;
import com.beldara.drawonphotolib.brushes.PenBrush;
import com.beldara.drawonphotolib.brushes.PencilBrush;
import com.beldara.drawonphotolib.brushes.SoftBrush;
import com.beldara.drawonphotolib.brushes.SprayBrush;
import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;
import com.beldara.drawonphotolib.drawing.DrawingStrokeBuilder;
import com.beldara.drawonphotolib.strokes.GradientStroke;
import com.beldara.drawonphotolib.strokes.LineStroke;
import com.beldara.drawonphotolib.strokes.PatternStroke;
import com.beldara.drawonphotolib.strokes.ShapeStroke;
import com.beldara.drawonphotolib.strokes.TextureStroke;
import com.beldara.removebackgroundauto.overlay.BitmapSticker;
import com.beldara.removebackgroundauto.overlay.StickerSelection;
import com.beldara.removebackgroundauto.overlay.StickerSelection.StickerSelectionInfo;
import com.beldara.removebackgroundauto.overlay.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas view that stacks photo, bitmap and text stickers from the images list, with
 * freehand strokes drawn on top; touches go either to the active brush or to the gesture
 * controller.
 */
public class StickerViewFreeCollage extends View implements StickerSelection.TouchListener
{
    public ArrayList<DrawingObject> strokes;
    /**
     * Kept in step with brushSize and drawColor by setBrushSize and setDrawColor, while each brush
     * stroke carries its own color and width.
     */
    public Paint strokePaint;
    public Path strokePath;
    private Bitmap bitmap;
    private Bitmap frame;
    /**
     * Stack of undone strokes: undo pushes the newest drawn stroke here, redo pops it back, and
     * every newly finished stroke clears it.
     */
    private ArrayList<DrawingObject> redoStrokes;
    private OnTapListener tapListener;
    /**
     * Mixed list of PhotoSticker, BitmapSticker and TextSticker objects. Later entries are drawn
     * above earlier ones of the same group and are hit-tested first.
     */
    private ArrayList<Object> images = new ArrayList<>();
    private Context context;
    /**
     * Gesture controller that calls back into this view through the TouchListener methods whenever
     * freehand mode is off.
     */
    private StickerSelection gestureHandler = new StickerSelection(this);
    /**
     * Copy of the latest gesture event, read by drawTouchPoints to place the markers.
     */
    private StickerSelectionInfo touchPoint = new StickerSelectionInfo();
    private boolean showTouchPoints = true;
    private Paint touchPaint;
    /**
     * Bit value 2 flips which of the two scale flags passed to setAll in fillTransform is true,
     * and bit value 1 sets the flag passed alongside the rotation. With 1, the averaged-scale flag
     * and the rotation flag are true and the per-axis flag is false.
     */
    private int transformFlags = 1;
    private Bitmap texture;
    /**
     * Filled in by onDraw each time the texture background is painted.
     */
    public RectF textureBounds = new RectF();
    private boolean freeHandDrawMode;
    /**
     * brushColor through brushType are copied from the last setDrawingObject call and applied to
     * each new stroke on touch-down.
     */
    private int brushColor;
    private int brushSize;
    private float brushSoftness;
    private int brushMode;
    private int brushType;
    private int drawColor = Color.WHITE;
    /**
     * Stroke being drawn. It is not in drawnStrokes until touch-up and is drawn separately, above
     * the finished strokes.
     */
    private DrawingObject currentStroke;
    /**
     * Finished strokes in drawing order; undo and redo move entries between this list and
     * redoStrokes.
     */
    public List<DrawingObject> drawnStrokes = new ArrayList<>();
    public boolean drawingEnabled = false;
    boolean touchLocked = false;

    public StickerViewFreeCollage(Context context)
    {
        // Each chained constructor sets context and calls initialize, so initialize runs more than
        // once. Each run replaces the paint, path and lists with new empty ones.
        this(context, null);

        this.context = context;
        initialize();
    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);

        this.context = context;
        initialize();
    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Set before initialize runs so that strokePaint starts with a width of 10.
        brushSize = 10;
        touchPaint = new Paint();

        // Software layer type is set so the stroke and sticker paints render through the software
        // pipeline on HONEYCOMB and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        initialize();
    }

    /**
     * Draws a green circle for each touch point, at most two, with radius 40 times the pressure,
     * plus a line joining the two points when there are two. For example, a pressure of 0.5 gives
     * a radius of 20.
     */
    private void drawTouchPoints(Canvas canvas)
    {
        if (touchPoint.isDown()) {
            touchPaint.setColor(Color.GREEN);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);

            float[] xs = touchPoint.getXs();
            float[] ys = touchPoint.getYs();
            float[] pressures = touchPoint.getPressures();
            int num = Math.min(touchPoint.getNumTouchPoints(), 2);

            for (int i = 0; i < num; i++) {
                canvas.drawCircle(xs[i], ys[i], 20 * pressures[i] * 2, touchPaint);
            }

            if (num == 2) {
                touchPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
            }
        }
    }

    /**
     * Rebuilds strokePaint from the current brushSize and drawColor and replaces the path and the
     * stroke and redo lists. drawnStrokes is cleared in place rather than replaced.
     */
    private void initialize()
    {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);
        strokePath = new Path();

        strokes = new ArrayList<>();
        redoStrokes = new ArrayList<>();
        drawnStrokes.clear();
    }

    /**
     * Hit test called by the gesture controller. Each pass scans from the end of images, so the
     * most recently raised item wins within its group. Returns null when nothing contains the
     * point, including for an empty list.
     */
    @Override
    public Object findItemAt(StickerSelectionInfo event)
    {
        int num = images.size();
        float x = event.getX();
        float y = event.getY();

        for (int i = num - 1; i >= 0; i--) {
            Object o = images.get(i);
            if (o instanceof TextSticker) {
                if (((TextSticker) o).contains(x, y)) {
                    return o;
                }
            } else if (o instanceof BitmapSticker) {
                if (((BitmapSticker) o).contains(x, y)) {
                    return o;
                }
            }
        }

        // Photos are checked only after every text and bitmap sticker has missed, so a sticker on top
        // of a photo takes the tap even if the photo sits later in the list.
        for (int i = num - 1; i >= 0; i--) {
            Object o = images.get(i);
            if (o instanceof PhotoSticker) {
                if (((PhotoSticker) o).containsPoint(x, y)) {
                    return o;
                }
            }
        }

        return null;
    }

    /**
     * Unloads every item's resources but leaves the items in images. Each type is cast to reach
     * its own unload, since the list holds plain Objects.
     */
    public void recycle()
    {
        int n = images.size();

        for (int i = 0; i < n; i++) {
            if (images.get(i) instanceof PhotoSticker) {
                ((PhotoSticker) images.get(i)).unload();
            } else if (images.get(i) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(i)).unload();
            } else if (images.get(i) instanceof TextSticker) {
                ((TextSticker) images.get(i)).unload();
            }
        }
    }

    /**
     * Reloads only the last item in images, which onTouchDown keeps as the most recently touched
     * one. The list must not be empty, since index count - 1 is read directly.
     */
    public void applyEffect(Context context, RectF rect)
    {
        Resources resources = context.getResources();
        int count = images.size();

        // With no rect only a PhotoSticker is reloaded; with a rect any non-photo item is cast to
        // TextSticker.
        if (rect == null) {
            if (images.get(count - 1) instanceof PhotoSticker) {
                ((PhotoSticker) images.get(count - 1)).load(resources);
            }
        } else {
            if (images.get(count - 1) instanceof PhotoSticker) {
                ((PhotoSticker) images.get(count - 1)).load(resources, rect);
            } else {
                ((TextSticker) images.get(count - 1)).load(resources, rect);
            }
        }
    }

    /**
     * With flag set, only a BitmapSticker in the last slot is recolored; otherwise the list is
     * searched, photos skipped, for the first active item or the last item; a BitmapSticker found
     * is recolored, and at a text sticker the BitmapSticker just below it, if any.
     */
    public void applyColors(Context context, boolean flag, int[] position)
    {
        Resources resources = context.getResources();
        int count = images.size();

        if (flag) {
            if (images.get(count - 1) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(count - 1)).setup(resources, position);
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof BitmapSticker) {
                    // A BitmapSticker qualifies when getLocked is true or it is the last item. For
                    // example, in [Photo, Bitmap, visible Text], index 1 is neither locked nor
                    // last, so the scan moves on.
                    if (((BitmapSticker) images.get(i)).getLocked() || images.size() == i + 1) {
                        ((BitmapSticker) images.get(i)).setup(resources, position);
                        return;
                    }
                } else if (images.get(i) instanceof TextSticker) {
                    if (((TextSticker) images.get(i)).getVisible() || images.size() == i + 1) {
                        // Continuing that example, the visible text at index 2 recolors the bitmap
                        // at index 1. A text sticker at index 0 checks itself, which is not a
                        // BitmapSticker, so nothing is recolored; either way the method returns
                        // here.
                        if (images.get(i == 0 ? i : i - 1) instanceof BitmapSticker) {
                            ((BitmapSticker) images.get(i == 0 ? i : i - 1)).setup(resources, position);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Unloads the sticker's resources without removing it from images.
     */
    public void releaseItem(PhotoSticker sticker)
    {
        sticker.unload();
    }

    /**
     * Appends to the end, so the new item is drawn above earlier ones of its group and hit-tested
     * first. Duplicates are not checked.
     */
    public void addImage(Object obj)
    {
        images.add(obj);
    }

    @Override
    public void onTouchDown(Object obj, StickerSelectionInfo event)
    {
        touchPoint.copyFrom(event);

        if (obj != null) {
            images.remove(obj);
            images.add(obj);
        }

        invalidate();
    }

    @Override
    public boolean onTouchMove(Object obj, BitmapSticker.Transform transform, StickerSelectionInfo event)
    {
        touchPoint.copyFrom(event);

        boolean moved = false;

        // A target that is neither bitmap sticker nor photo is treated as a TextSticker.
        if (obj instanceof BitmapSticker) {
            moved = ((BitmapSticker) obj).applyTransform(transform);
        } else if (obj instanceof PhotoSticker) {
            moved = ((PhotoSticker) obj).applyTransform(transform);
        } else {
            moved = ((TextSticker) obj).applyTransform(transform);
        }

        if (moved) {
            invalidate();
        }

        return moved;
    }

    @Override
    public void fillTransform(Object target, BitmapSticker.Transform transform)
    {
        if (target instanceof TextSticker) {
            TextSticker d = (TextSticker) target;
            transform.setAll(d.getX(), d.getY(), (transformFlags & 2) == 0, (d.getScaleX() + d.getScaleY()) / 2.0f, (transformFlags & 2) != 0,
                    d.getScaleX(), d.getScaleY(), (transformFlags & 1) != 0, d.getRotation());
        } else if (target instanceof BitmapSticker) {
            BitmapSticker d = (BitmapSticker) target;
            transform.setAll(
                    d.getCenterX(), d.getCenterY(), (transformFlags & 2) == 0, (d.getScaleX() + d.getScaleY()) / 2.0f, (transformFlags & 2) != 0,
                    d.getScaleX(), d.getScaleY(), (transformFlags & 1) != 0, d.getRotation());
        } else {
            PhotoSticker d = (PhotoSticker) target;
            transform.setAll(
                    d.getCenterX(), d.getCenterY(), (transformFlags & 2) == 0, (d.getScaleX() + d.getScaleY()) / 2.0f, (transformFlags & 2) != 0,
                    d.getScaleX(), d.getScaleY(), (transformFlags & 1) != 0, d.getAngle());
        }
    }

    /**
     * Removes the first matching entry and redraws; the item's resources are not unloaded here.
     */
    public void removeImage(Object obj)
    {
        images.remove(obj);
        invalidate();
    }

    @Override
    public void onItemSelected(Object obj, StickerSelectionInfo event)
    {
        tapListener.onTap(obj, event);
    }

    /**
     * Text stickers are not counted here.
     */
    public boolean hasDrawings()
    {
        // Returns true at the first photo or bitmap sticker, and false for an empty list.
        for (Object o : images) {
            if (o instanceof PhotoSticker || o instanceof BitmapSticker) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves the newest finished stroke onto the redo stack and does nothing when none is left. The
     * in-progress stroke is not touched.
     */
    public void undo()
    {
        if (drawnStrokes.size() > 0) {
            redoStrokes.add(drawnStrokes.remove(drawnStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Restores the most recently undone stroke to the end of drawnStrokes. Since a newly finished
     * stroke clears the stack, redo works only until the next stroke is drawn.
     */
    public void redo()
    {
        if (redoStrokes.size() > 0) {
            drawnStrokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public Bitmap getFrame()
    {
        return frame;
    }

    /**
     * Returns the live list, so changes made by callers affect drawing and hit order directly.
     */
    public ArrayList<Object> getImages()
    {
        return images;
    }

    public Bitmap getTexture()
    {
        return texture;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The texture is painted only while no bitmap is set. The null source rect means the whole
        // texture is used.
        if (bitmap == null && texture != null) {
            float imageRatio = 1.0f * texture.getWidth() / texture.getHeight() * 1.0f;
            float height = 1.0f * getWidth() / imageRatio;
            float width = getWidth();
            Rect sourceRect = null;
            // textureBounds gets the texture fitted to the view width and centered vertically. For
            // example, a 1000x500 texture in a 1080x1920 view gives ratio 2, height 540, top 690
            // and bottom 1230.
            textureBounds.left = 0;
            textureBounds.right = getWidth();
            textureBounds.top = (getHeight() - height) / 2;
            textureBounds.bottom = (getHeight() + height) / 2;

            // When the width-fitted height exceeds the view, the bounds become the whole view. For
            // example, a 500x1000 texture in 1080x1920 fits to a height of 2160, which is more
            // than 1920.
            if (height > (1.0f * getHeight())) {
                height = getHeight();
                width = imageRatio * (1.0f * getHeight());
                textureBounds.left = 0;
                textureBounds.right = getWidth();
                textureBounds.top = 0;
                textureBounds.bottom = getHeight();
            }

            // The texture itself is stretched to the full view, whatever textureBounds holds.
            Rect destRect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(texture, sourceRect, destRect, null);

        }

        int i;
        int n = images.size();

        // All photos are drawn first so that text and bitmap stickers always appear above them,
        // whatever their order in the list.
        for (i = 0; i < n; i++) {
            // a photo that fails to draw is skipped
            try {
                if (images.get(i) instanceof PhotoSticker) {
                    ((PhotoSticker) images.get(i)).draw(canvas);
                }
            } catch (Exception exception) {
            }
        }

        // Text and bitmap stickers share one pass, so their list order decides which covers the
        // other.
        for (i = 0; i < n; i++) {
            if (images.get(i) instanceof TextSticker) {
                ((TextSticker) images.get(i)).draw(canvas);
            } else if (images.get(i) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(i)).draw(canvas);
            }
        }

        for (DrawingObject stroke : drawnStrokes) {
            stroke.draw(canvas);
        }

        if (currentStroke != null)
            currentStroke.draw(canvas);

        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (freeHandDrawMode) {
            // Only DOWN, MOVE and UP are handled. Other actions, such as a second finger going
            // down, leave the stroke unchanged but still cause a redraw.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each brush type gets a fresh DrawingObject with the current color and width.
                    // SOFT also gets brushSoftness, and PATTERN, SHAPE, STROKE, LINE and TEXTURE
                    // get brushMode. SPRAY and GRADIENT are sized to the view. An unmatched
                    // brushType leaves currentStroke as it was.
                    if (brushType == BrushStyleConstants.PEN) {
                        currentStroke = new PenBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.MARKER) {
                        currentStroke = new MarkerBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.HIGHLIGHTER) {
                        currentStroke = new HighlighterBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.PENCIL) {
                        currentStroke = new PencilBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.SPRAY) {
                        currentStroke = new SprayBrush(getWidth(), getHeight());
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.GRADIENT) {
                        currentStroke = new GradientStroke(getWidth(), getHeight());
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.SOFT) {
                        currentStroke = new SoftBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.setHardness(brushSoftness);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.NEON) {
                        currentStroke = new NeonBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.DASHED) {
                        currentStroke = new DashedBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.DOTTED) {
                        currentStroke = new DottedBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.CHALK) {
                        currentStroke = new ChalkBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.CRAYON) {
                        currentStroke = new CrayonBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.CALLIGRAPHY) {

                        currentStroke = new CalligraphyBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.PATTERN) {
                        currentStroke = new PatternStroke();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.setMode(brushMode);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.SHAPE) {
                        currentStroke = new ShapeStroke();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.setMode(brushMode);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.STROKE) {
                        currentStroke = new DrawingStrokeBuilder();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.setMode(brushMode);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.LINE) {
                        currentStroke = new LineStroke();
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.setMode(brushMode);
                        currentStroke.handleTouchEvent(event);

                    } else if (brushType == BrushStyleConstants.TEXTURE) {
                        // TextureStroke is built with the context and is the only brush given a
                        // round cap here.
                        currentStroke = new TextureStroke(context);
                        currentStroke.setColor(brushColor);
                        currentStroke.setStrokeWidth(brushSize);
                        currentStroke.setMode(brushMode);
                        currentStroke.setStrokeCap(Paint.Cap.ROUND);
                        currentStroke.handleTouchEvent(event);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves extend only a stroke started on touch-down or one set by
                    // setDrawingObject.
                    if (currentStroke != null)
                        currentStroke.handleTouchEvent(event);
                    break;
                // The stroke is added to drawnStrokes before its final point; clearing
                // currentStroke stops later moves from extending it. A new stroke empties the
                // redo list.
                case MotionEvent.ACTION_UP:
                    if (currentStroke != null) {
                        drawnStrokes.add(currentStroke);
                        redoStrokes.clear();
                        currentStroke.handleTouchEvent(event);
                        currentStroke = null;
                    }

                    break;
            }

            invalidate();
            return true;
        } else {
            return gestureHandler.onTouchEvent(event);
        }
    }

    public void setBrushSize(int brushSize)
    {
        // Changes only strokePaint and the width used for the next stroke; strokes already drawn
        // keep their own width. A later setDrawingObject call overwrites this value.
        this.brushSize = brushSize;
        strokePaint.setStrokeWidth(brushSize);

        invalidate();

    }

    public void setDrawColor(int color)
    {
        // drawColor feeds strokePaint only. New strokes take brushColor, which only
        // setDrawingObject sets.
        drawColor = color;
        strokePaint.setColor(color);

        invalidate();

    }

    /**
     * This becomes the in-progress stroke, and its settings become the brush for the next
     * touch-down; drawingObject must be a DrawingObject.
     */
    public void setDrawingObject(Object drawingObject)
    {
        currentStroke = (DrawingObject) drawingObject;
        brushColor = currentStroke.getColor();
        brushSize = currentStroke.getStrokeWidth();
        brushSoftness = currentStroke.getHardness();
        brushMode = currentStroke.getMode();
        // brushType selects which DrawingObject class onTouchEvent builds on the next touch-down.
        brushType = currentStroke.getStyle();
    }

    public void setFrame(Bitmap frame)
    {
        // Stored for getFrame only; onDraw does not paint it.
        this.frame = frame;
    }

    public void setFreeHandDrawMode(boolean freeHandDrawMode)
    {
        // Turning this off routes later touches to the gesture controller. A stroke still held in
        // currentStroke keeps being drawn.
        this.freeHandDrawMode = freeHandDrawMode;
    }

    public void setOnTapListener(OnTapListener onTapListener)
    {
        this.tapListener = onTapListener;
    }

    public void setTexture(Bitmap texture)
    {
        // No redraw is requested here, so the new texture appears on the next invalidate.
        this.texture = texture;
    }

    public interface OnTapListener
    {
        /**
         * Called from onItemSelected with the item the gesture controller chose for a tap.
         */
        void onTap(Object obj, StickerSelectionInfo event);
    }
}
