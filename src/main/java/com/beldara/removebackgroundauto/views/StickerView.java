/*
 * A view that paints a background image fitted to its size, then stickers and freehand brush
 * strokes clipped to that image, then touch guides on top. Each touch event goes one of two ways.
 * In freehand mode it builds one brush stroke per gesture and stores it in drawnStrokes, and undo
 * and redo move strokes between drawnStrokes and redoStrokes. Otherwise the event goes to a
 * StickerSelection controller, which is given this view as its TouchListener, so the overridden
 * findItemAt, fillTransform, onTouchDown, onTouchMove and onItemSelected act as its callbacks.
 * Stickers live in one mixed list whose index order is both paint order and reverse hit-test
 * order, while layers keeps a parallel list of thumbnails.
 */
package com.beldara.removebackgroundauto.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldara.drawonphotolib.brushes.AirBrush;
import com.beldara.drawonphotolib.brushes.CalligraphyBrush;
import com.beldara.drawonphotolib.brushes.ChalkBrush;
import com.beldara.drawonphotolib.brushes.CharcoalBrush;
import com.beldara.drawonphotolib.brushes.CrayonBrush;
import com.beldara.drawonphotolib.brushes.DashedBrush;
import com.beldara.drawonphotolib.brushes.DottedBrush;
import com.beldara.drawonphotolib.brushes.HighlighterBrush;
import com.beldara.drawonphotolib.brushes.InkBrush;
import com.beldara.drawonphotolib.brushes.MarkerBrush;
import com.beldara.drawonphotolib.brushes.NeonBrush;
import com.beldara.drawonphotolib.brushes.OilBrush;
import com.beldara.drawonphotolib.brushes.PenBrush;
import com.beldara.drawonphotolib.brushes.PencilBrush;
import com.beldara.drawonphotolib.brushes.SoftBrush;
import com.beldara.drawonphotolib.brushes.SprayBrush;
import com.beldara.drawonphotolib.brushes.WatercolorBrush;
import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.drawing.DrawingObject;
import com.beldara.drawonphotolib.drawing.DrawingStrokeBuilder;
import com.beldara.removebackgroundauto.overlay.BitmapSticker;
import com.beldara.removebackgroundauto.overlay.BitmapSticker.Transform;
import com.beldara.removebackgroundauto.overlay.StickerSelection;
import com.beldara.removebackgroundauto.overlay.StickerSelection.StickerSelectionInfo;
import com.beldara.removebackgroundauto.overlay.StickerState;
import com.beldara.removebackgroundauto.overlay.TextSticker;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements StickerSelection.TouchListener {
    /**
     * The stroke now being drawn. It is replaced on a matching freehand ACTION_DOWN and moved into
     * drawnStrokes on ACTION_UP. setDrawingObject also stores its argument here, so onDraw paints
     * whatever object it holds.
     */
    private DrawingObject currentStroke;
    /**
     * brushAlpha, brushColor, brushHardness and brushStyle are copied from the object given to
     * setDrawingObject and applied to each stroke created on ACTION_DOWN. Alpha reaches only some
     * brush types, and hardness reaches only SoftBrush.
     */
    private int brushAlpha;
    private int brushColor;
    private float brushHardness;
    private int brushStyle;
    /**
     * Each StickerState holds a 50x50 thumbnail and a sequence number. removeSticker matches
     * layers by comparing that sequence with a sticker's type, and setLayers can swap this list
     * for another.
     */
    private ArrayList<StickerState> layers = new ArrayList<>();
    /**
     * The background image, scaled into the view by onDraw. onDetachedFromWindow recycles it and
     * sets this to null.
     */
    private Bitmap bitmap;
    /**
     * Recomputed on every onDraw that has a bitmap. It is both the destination of the background
     * draw and the clip for stickers and strokes.
     */
    private Rect clipRectangle;
    private Context context;
    private Paint linePaint;
    private StickerListener listener;
    private boolean freeHandDrawMode;
    /**
     * Holds only TextSticker and BitmapSticker entries in the shown paths. Index 0 is painted
     * first, so later entries cover earlier ones, and findItemAt searches from the end so the
     * topmost entry wins.
     */
    private ArrayList<Object> stickersList = new ArrayList<>();
    /**
     * Receives every touch event outside freehand mode and reports back through the TouchListener
     * methods of this view.
     */
    private StickerSelection touchController = new StickerSelection(this);
    /**
     * A copy of the latest touch state from onTouchDown and onTouchMove. drawGuides reads it to
     * decide whether to draw and where.
     */
    private StickerSelectionInfo touchInfo = new StickerSelectionInfo();
    private boolean showGuides = true;
    /**
     * Bit flags read by fillTransform. The default of 1 turns rotation on and keeps scaling
     * uniform.
     */
    private int touchFlags = 1;
    /**
     * Used for the background draw and also restyled by drawGuides, so its state carries over
     * between frames.
     */
    private Paint bitmapPaint = new Paint();
    private ArrayList<DrawingObject> redoStrokes;
    private List<DrawingObject> drawnStrokes = new ArrayList<>();
    private int paintColor = Color.WHITE;
    /**
     * Starts at 10 and is used for linePaint in init. setDrawingObject overwrites it, and every
     * new brush stroke takes its width from here.
     */
    private int strokeWidth = 10;
    /**
     * A scratch rectangle reused by each onDraw so that drawing allocates no RectF. Only its left
     * and top feed the clip rectangle.
     */
    private RectF rect = new RectF();

    /**
     * Implemented by the host to learn about selection changes. onDeselect is called on every
     * touch event outside freehand mode, and onItemSelected is forwarded from the controller.
     */
    public interface StickerListener {
        void onDeselect();

        void onItemSelected(Object obj, StickerSelectionInfo stickerSelectionInfo);
    }

    /**
     * Only this code-created form sets a black background. The chain through the three-argument
     * constructor already runs init, so init runs three times here, and each run just resets empty
     * lists and rebuilds linePaint.
     */
    public StickerView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        init(context);
    }

    /**
     * Runs init twice, once through the three-argument constructor and once here. The second run
     * resets the same empty state, so the result is unchanged.
     */
    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Draws only while touchInfo reports a press. It shows at most two touch points as circles
     * with radius pressure × 40. For example, a pressure of 0.5 gives a 20 px circle. With two
     * points it also joins them with a 2 px line.
     */
    private void drawGuides(Canvas canvas) {
        if (this.touchInfo.isDown()) {
            // bitmapPaint is shared with the bitmap draw in onDraw, so these style changes remain
            // on it afterwards.
            this.bitmapPaint.setColor(Color.GREEN);
            this.bitmapPaint.setStrokeWidth(1.0f);
            this.bitmapPaint.setStyle(Paint.Style.STROKE);
            this.bitmapPaint.setAntiAlias(true);
            float[] ix = this.touchInfo.getXs();
            float[] iy = this.touchInfo.getYs();
            float[] ir = this.touchInfo.getPressures();
            // Capping at 2 keeps the loop within the first two entries of the coordinate and
            // pressure arrays, whatever the controller reports.
            int count = Math.min(this.touchInfo.getNumTouchPoints(), 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(ix[i], iy[i], ir[i] * 20.0f * 2.0f, this.bitmapPaint);
            }
            if (count == 2) {
                this.bitmapPaint.setStrokeWidth(2.0f);
                canvas.drawLine(ix[0], iy[0], ix[1], iy[1], this.bitmapPaint);
            }
        }
    }

    /**
     * Returns the first sticker, scanning from the top of the paint order down, whose own contains
     * check accepts the touch point. Returns null when none does, and entries of other types are
     * skipped.
     */
    @Override
    public Object findItemAt(StickerSelectionInfo info) {
        float touchX = info.getX();
        float touchY = info.getY();
        for (int i = this.stickersList.size() - 1; i >= 0; i--) {
            Object item = this.stickersList.get(i);
            if (item instanceof TextSticker) {
                if (((TextSticker) item).contains(touchX, touchY)) {
                    return item;
                }
            } else if ((item instanceof BitmapSticker) && ((BitmapSticker) item).contains(touchX, touchY)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Moves the last entry of redoStrokes back into drawnStrokes, which onDraw paints. Does nothing
     * when redoStrokes is empty.
     */
    public void redo() {
        if (this.redoStrokes.size() > 0) {
            // Taking the last entry pairs this with undo as a stack. Undo then redo returns the
            // same stroke to the end of drawnStrokes, so it paints above the others again.
            this.drawnStrokes.add(this.redoStrokes.remove(this.redoStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Resets the drawing state. It rebuilds linePaint from paintColor and strokeWidth, swaps in an
     * empty redo list and clears drawnStrokes. stickersList, layers and bitmap are left alone, so
     * a later call only wipes strokes.
     */
    public void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Blend and mask effects used by some brushes need a software layer, and HONEYCOMB is
            // the level where setLayerType exists.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        this.linePaint = new Paint();
        this.linePaint.setStrokeWidth(this.strokeWidth);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setColor(this.paintColor);
        this.redoStrokes = new ArrayList<>();
        this.drawnStrokes.clear();
        invalidate();
    }

    /**
     * Sets up one BitmapSticker at position. With isBackground it targets the last list entry, which
     * is the topmost. An empty list then makes size - 1 equal -1, and get throws.
     */
    public void applyColors(Context context, boolean isBackground, int[] position) {
        Resources res = context.getResources();
        int size = this.stickersList.size();
        // With isBackground the topmost entry is used. Nothing happens when that entry is a
        // TextSticker.
        if (isBackground) {
            if (this.stickersList.get(size - 1) instanceof BitmapSticker) {
                ((BitmapSticker) this.stickersList.get(size - 1)).setup(res, position);
            }
        } else {
            // Stops at the first locked BitmapSticker, the first visible TextSticker, or the last
            // entry. It then sets up the entry just below that one, or index 0 when
            // the stop is at 0. A target that is a TextSticker is left as it is.
            int i = 0;
            // Example: with [unlocked B0, locked B1, B2], i moves to 1, stops there because B1 is
            // locked, and sets up B0. With [hidden T0, unlocked B1], i moves to 1 and stops
            // because it is the last entry. The target is then T0, which is left as it is.
            while (i < this.stickersList.size()) {
                if (this.stickersList.get(i) instanceof BitmapSticker) {
                    if (!((BitmapSticker) this.stickersList.get(i)).getLocked() && this.stickersList.size() != i + 1) {
                        i++;
                    } else {
                        int target = i;
                        if (i != 0) {
                            target--;
                        }
                        if (this.stickersList.get(target) instanceof BitmapSticker) {
                            ((BitmapSticker) this.stickersList.get(target)).setup(res, position);
                        }
                        return;
                    }
                } else if (((TextSticker) this.stickersList.get(i)).getVisible() || this.stickersList.size() == i + 1) {
                    int target = i;
                    if (i != 0) {
                        target--;
                    }
                    if (this.stickersList.get(target) instanceof BitmapSticker) {
                        ((BitmapSticker) this.stickersList.get(target)).setup(res, position);
                    }
                    return;
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Removes the sticker from the paint list, then drops the layer whose sequence equals the
     * sticker's type.
     */
    public void removeSticker(BitmapSticker sticker) {
        this.stickersList.remove(sticker);
        // getLayers() is read on each pass, so the scan works on whatever list setLayers last
        // installed, and the layer count is taken again after each removal.
        for (int i = 0; i < getLayers().size(); i++) {
            if (getLayers().get(i).getSequence() == sticker.getType()) {
                getLayers().remove(i);
            }
        }
        invalidate();
    }

    /**
     * A BitmapSticker or TextSticker is appended at the end. It therefore paints above every
     * earlier entry, and findItemAt reaches it first. Neither path here invalidates, so the change
     * shows on the next redraw.
     */
    public void addSticker(Object sticker) {
        if ((sticker instanceof BitmapSticker) || (sticker instanceof TextSticker)) {
            this.stickersList.add(sticker);
            return;
        }
        StickerState layer = new StickerState();
        int i = 0;
        while (true) {
            if (i >= this.stickersList.size()) {
                break;
            } else if (!((BitmapSticker) this.stickersList.get(i)).getLocked() && this.stickersList.size() != i + 1) {
                i++;
            } else {
                this.stickersList.add(i, sticker);
                break;
            }
        }
        if (this.stickersList.size() == 0) {
            this.stickersList.add(sticker);
        }
        layer.setSequence(getLayers().size() != 0 ? getLayers().size() - 1 : 0);
        layer.setBitmap(Bitmap.createScaledBitmap(((BitmapSticker) sticker).getBitmap(), 50, 50, true));
        getLayers().add(layer);
    }

    /**
     * The copied state makes drawGuides show the new touch point on the next frame.
     */
    @Override
    public void onTouchDown(Object item, StickerSelectionInfo info) {
        this.touchInfo.copyFrom(info);
        invalidate();
    }

    /**
     * Fills the controller's transform from the sticker's current state. A TextSticker supplies
     * getX and getY, while a BitmapSticker supplies its center, so each kind is moved by its own
     * anchor point.
     */
    @Override
    public void fillTransform(Object item, Transform out) {
        // bit 2 of touchFlags switches from uniform to separate x/y scaling, bit 1 enables rotation
        if (item instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) item;
            // The uniform scale is the mean of both axes. For example, scaleX 2 and scaleY 1 give
            // 1.5, which is used when bit 2 is clear. The separate values are passed either way,
            // and only the accompanying flags tell the transform which ones apply.
            out.setAll(textSticker.getX(), textSticker.getY(), (this.touchFlags & 2) == 0, (textSticker.getScaleX() + textSticker.getScaleY()) / 2.0f, (this.touchFlags & 2) != 0, textSticker.getScaleX(), textSticker.getScaleY(), (this.touchFlags & 1) != 0, textSticker.getRotation());
            return;
        }
        BitmapSticker bitmapSticker = (BitmapSticker) item;
        out.setAll(bitmapSticker.getCenterX(), bitmapSticker.getCenterY(), (this.touchFlags & 2) == 0, (bitmapSticker.getScaleX() + bitmapSticker.getScaleY()) / 2.0f, (this.touchFlags & 2) != 0, bitmapSticker.getScaleX(), bitmapSticker.getScaleY(), (this.touchFlags & 1) != 0, bitmapSticker.getRotation());
    }

    /**
     * Applies the controller's transform to the sticker and redraws only when the sticker reports
     * a change. The same result goes back to the controller. Any object that is not a
     * BitmapSticker is cast to TextSticker.
     */
    @Override
    public boolean onTouchMove(Object object, Transform transform, StickerSelectionInfo info) {
        boolean moved;
        this.touchInfo.copyFrom(info);
        if (object instanceof BitmapSticker) {
            moved = ((BitmapSticker) object).applyTransform(transform);
        } else {
            moved = ((TextSticker) object).applyTransform(transform);
        }
        if (moved) {
            invalidate();
        }
        return moved;
    }

    /**
     * Moves the last entry of drawnStrokes, the most recent finished stroke, into redoStrokes. Strokes
     * there are no longer painted.
     */
    public void undo() {
        if (this.drawnStrokes.size() > 0) {
            // The stroke keeps its object, so redo can bring it back unchanged. Only membership in
            // drawnStrokes decides whether onDraw paints it.
            this.redoStrokes.add(this.drawnStrokes.remove(this.drawnStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Passes the selection straight to the host, so setStickerListener must run before the
     * controller can select anything.
     */
    @Override
    public void onItemSelected(Object item, StickerSelectionInfo info) {
        this.listener.onItemSelected(item, info);
    }

    /**
     * Renders the whole view, including the background color, stickers, strokes and any guides
     * showing at that moment, into a new ARGB_8888 bitmap of the view's size. Before layout the
     * width and height are 0, and Bitmap.createBitmap rejects that.
     */
    public Bitmap getFinalBitmap() {
        Bitmap mergedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(mergedBitmap));
        return mergedBitmap;
    }

    /**
     * Returns the live list, so changes made through it alter what onDraw paints and what
     * findItemAt can hit.
     */
    public ArrayList<Object> getImages() {
        return this.stickersList;
    }

    /**
     * Returns the live list, so the caller sees the updates that addSticker and removeSticker
     * make.
     */
    public ArrayList<StickerState> getLayers() {
        return this.layers;
    }

    public int getLayersCount() {
        return this.layers.size();
    }

    /**
     * Reports the background bitmap's own pixel size, not its fitted size on screen. It needs
     * setBitmap to have run since the last detach.
     */
    public int[] getSavedImageDimension() {
        return new int[]{this.bitmap.getWidth(), this.bitmap.getHeight()};
    }

    @Deprecated
    public int getStickersCount() {
        return this.stickersList.size();
    }

    public int[] getViewDimension() {
        return new int[]{getWidth(), getHeight()};
    }

    /**
     * Recycles the bitmap given to setBitmap, so any other holder of that same object can no
     * longer draw it. After this the view paints no background until setBitmap is called again.
     * System.gc only asks the runtime to collect.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    /**
     * Painting order: the background fitted into clipRectangle, then the stickers, the finished
     * strokes and the live stroke, all clipped to the image when a bitmap exists, then the guides
     * after the restore, so they can reach outside the image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (this.bitmap != null) {
            if (this.bitmap != null) {
                // fit the bitmap into the view while keeping its aspect ratio
                float ratioBitmap = (float) this.bitmap.getWidth() / this.bitmap.getHeight();
                // Worked fit for a 1080x1920 view. A 1000x500 bitmap has a ratio of 2, giving
                // height 540 and top (1920 − 540) / 2 = 690, so it is drawn into (0, 690, 1080,
                // 1230). A 500x1000 bitmap has a ratio of 0.5, giving height 2160, which is over
                // 1920, so the branch below uses height 1920, width 960 and left 60, and it is
                // drawn into (60, 0, 1020, 1920).
                float scaledHeight = getWidth() / ratioBitmap;
                float scaledWidth = getWidth();
                this.rect.top = (getHeight() - scaledHeight) / 2.0f;
                this.rect.bottom = (getHeight() - scaledHeight) / 2.0f;
                this.rect.left = 0.0f;
                if (scaledHeight > getHeight()) {
                    scaledHeight = getHeight();
                    scaledWidth = getHeight() * ratioBitmap;
                    this.rect.left = (getWidth() - scaledWidth) / 2.0f;
                    this.rect.right = (getWidth() - scaledWidth) / 2.0f;
                    this.rect.top = 0.0f;
                    this.rect.bottom = 0.0f;
                }
                this.clipRectangle = new Rect((int) this.rect.left, (int) this.rect.top, (int) (scaledWidth + this.rect.left), (int) (scaledHeight + this.rect.top));
                canvas.drawBitmap(this.bitmap, null, this.clipRectangle, this.bitmapPaint);
            }
            // Stickers and strokes are clipped to the image until the restore below; with no
            // bitmap nothing is clipped, and the save above still pairs with that restore.
            canvas.clipRect(this.clipRectangle);
            int aSize = this.stickersList.size();
            // Index order is paint order, so the last entry ends up on top. A non-text entry is
            // cast to BitmapSticker.
            for (int i = 0; i < aSize; i++) {
                if (this.stickersList.get(i) instanceof TextSticker) {
                    ((TextSticker) this.stickersList.get(i)).draw(canvas);
                } else {
                    ((BitmapSticker) this.stickersList.get(i)).draw(canvas);
                }
            }
        }
        // Strokes are painted after the stickers, so ink covers them. The live stroke comes last,
        // so it shows above all finished ones while the finger moves.
        for (DrawingObject brush : this.drawnStrokes) {
            brush.draw(canvas);
        }
        if (this.currentStroke != null) {
            this.currentStroke.draw(canvas);
        }
        canvas.restore();
        // Drawn after restore, so the guide circles and line are not held inside the image
        // rectangle.
        if (this.showGuides) {
            drawGuides(canvas);
        }
    }

    /**
     * In freehand mode every event is consumed and the view redraws, whether or not a stroke
     * exists. Otherwise the host is told to deselect, and the controller's result decides whether
     * the gesture continues to reach this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.freeHandDrawMode) {
            // getAction is not masked, so the pointer-down and pointer-up events of a second
            // finger match none of these cases and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On ACTION_DOWN a fresh brush object of the current style is created for each
                    // stroke, so strokes never share state. A style with no match starts no
                    // stroke, and later move and up events are then ignored because currentStroke
                    // is null.
                    if (this.brushStyle != BrushStyleConstants.PEN) {
                        if (this.brushStyle != BrushStyleConstants.MARKER) {
                            if (this.brushStyle != BrushStyleConstants.PENCIL) {
                                if (this.brushStyle != BrushStyleConstants.CRAYON) {
                                    if (this.brushStyle != BrushStyleConstants.SPRAY) {
                                        if (this.brushStyle != BrushStyleConstants.AIRBRUSH) {
                                            if (this.brushStyle != BrushStyleConstants.SOFT) {
                                                if (this.brushStyle != BrushStyleConstants.CHALK) {
                                                    if (this.brushStyle != BrushStyleConstants.INK) {
                                                        if (this.brushStyle != BrushStyleConstants.NEON) {
                                                            if (this.brushStyle != BrushStyleConstants.DOTTED) {
                                                                if (this.brushStyle != BrushStyleConstants.DASHED) {
                                                                    if (this.brushStyle != BrushStyleConstants.CALLIGRAPHY) {
                                                                        if (this.brushStyle != BrushStyleConstants.HIGHLIGHTER) {
                                                                            if (this.brushStyle != BrushStyleConstants.WATERCOLOR) {
                                                                                if (this.brushStyle != BrushStyleConstants.OIL) {
                                                                                    if (this.brushStyle != BrushStyleConstants.CHARCOAL) {
                                                                                        // Only the STROKE, CHARCOAL, OIL, WATERCOLOR and
                                                                                        // HIGHLIGHTER branches below pass brushAlpha. The
                                                                                        // others keep whatever alpha their brush class
                                                                                        // starts with.
                                                                                        if (this.brushStyle != BrushStyleConstants.STROKE) {
                                                                                            break;
                                                                                        } else {
                                                                                            // This style is the only one built with the view's
                                                                                            // Context and given a round cap explicitly.
                                                                                            this.currentStroke = new DrawingStrokeBuilder(this.context);
                                                                                            this.currentStroke.setColor(this.brushColor);
                                                                                            this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                                            this.currentStroke.setAlpha(this.brushAlpha);
                                                                                            this.currentStroke.setStrokeCap(Paint.Cap.ROUND);
                                                                                            this.currentStroke.handleTouchEvent(event);
                                                                                            break;
                                                                                        }
                                                                                    } else {
                                                                                        this.currentStroke = new CharcoalBrush();
                                                                                        this.currentStroke.setColor(this.brushColor);
                                                                                        this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                                        this.currentStroke.setAlpha(this.brushAlpha);
                                                                                        this.currentStroke.handleTouchEvent(event);
                                                                                        break;
                                                                                    }
                                                                                } else {
                                                                                    this.currentStroke = new OilBrush();
                                                                                    this.currentStroke.setColor(this.brushColor);
                                                                                    this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                                    this.currentStroke.setAlpha(this.brushAlpha);
                                                                                    this.currentStroke.handleTouchEvent(event);
                                                                                    break;
                                                                                }
                                                                            } else {
                                                                                this.currentStroke = new WatercolorBrush();
                                                                                this.currentStroke.setColor(this.brushColor);
                                                                                this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                                this.currentStroke.setAlpha(this.brushAlpha);
                                                                                this.currentStroke.handleTouchEvent(event);
                                                                                break;
                                                                            }
                                                                        } else {
                                                                            this.currentStroke = new HighlighterBrush();
                                                                            this.currentStroke.setColor(this.brushColor);
                                                                            this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                            this.currentStroke.setAlpha(this.brushAlpha);
                                                                            this.currentStroke.handleTouchEvent(event);
                                                                            break;
                                                                        }
                                                                    } else {
                                                                        this.currentStroke = new CalligraphyBrush();
                                                                        this.currentStroke.setColor(this.brushColor);
                                                                        this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                        this.currentStroke.handleTouchEvent(event);
                                                                        break;
                                                                    }
                                                                } else {
                                                                    this.currentStroke = new DashedBrush();
                                                                    this.currentStroke.setColor(this.brushColor);
                                                                    this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                    this.currentStroke.handleTouchEvent(event);
                                                                    break;
                                                                }
                                                            } else {
                                                                this.currentStroke = new DottedBrush();
                                                                this.currentStroke.setColor(this.brushColor);
                                                                this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                                this.currentStroke.handleTouchEvent(event);
                                                                break;
                                                            }
                                                        } else {
                                                            this.currentStroke = new NeonBrush();
                                                            this.currentStroke.setColor(this.brushColor);
                                                            this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                            this.currentStroke.handleTouchEvent(event);
                                                            break;
                                                        }
                                                    } else {
                                                        this.currentStroke = new InkBrush();
                                                        this.currentStroke.setColor(this.brushColor);
                                                        this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                        this.currentStroke.handleTouchEvent(event);
                                                        break;
                                                    }
                                                } else {
                                                    this.currentStroke = new ChalkBrush();
                                                    this.currentStroke.setColor(this.brushColor);
                                                    this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                    this.currentStroke.handleTouchEvent(event);
                                                    break;
                                                }
                                            } else {
                                                this.currentStroke = new SoftBrush();
                                                this.currentStroke.setColor(this.brushColor);
                                                this.currentStroke.setStrokeWidth(this.strokeWidth);
                                                // Hardness is passed only for this style, so the
                                                // value from setDrawingObject affects no other
                                                // brush.
                                                this.currentStroke.setHardness(this.brushHardness);
                                                this.currentStroke.handleTouchEvent(event);
                                                break;
                                            }
                                        } else {
                                            // AirBrush and SprayBrush take the view's size at the
                                            // moment the stroke starts.
                                            this.currentStroke = new AirBrush(getWidth(), getHeight());
                                            this.currentStroke.setColor(this.brushColor);
                                            this.currentStroke.setStrokeWidth(this.strokeWidth);
                                            this.currentStroke.handleTouchEvent(event);
                                            break;
                                        }
                                    } else {
                                        this.currentStroke = new SprayBrush(getWidth(), getHeight());
                                        this.currentStroke.setColor(this.brushColor);
                                        this.currentStroke.setStrokeWidth(this.strokeWidth);
                                        this.currentStroke.handleTouchEvent(event);
                                        break;
                                    }
                                } else {
                                    this.currentStroke = new CrayonBrush();
                                    this.currentStroke.setColor(this.brushColor);
                                    this.currentStroke.setStrokeWidth(this.strokeWidth);
                                    this.currentStroke.handleTouchEvent(event);
                                    break;
                                }
                            } else {
                                this.currentStroke = new PencilBrush();
                                this.currentStroke.setColor(this.brushColor);
                                this.currentStroke.setStrokeWidth(this.strokeWidth);
                                this.currentStroke.handleTouchEvent(event);
                                break;
                            }
                        } else {
                            this.currentStroke = new MarkerBrush();
                            this.currentStroke.setColor(this.brushColor);
                            this.currentStroke.setStrokeWidth(this.strokeWidth);
                            this.currentStroke.handleTouchEvent(event);
                            break;
                        }
                    } else {
                        this.currentStroke = new PenBrush();
                        this.currentStroke.setColor(this.brushColor);
                        this.currentStroke.setStrokeWidth(this.strokeWidth);
                        this.currentStroke.handleTouchEvent(event);
                        break;
                    }
                // The same object is stored before it gets the up event, so drawnStrokes holds the
                // stroke with its final point. Clearing currentStroke ends the gesture, so a stray
                // later MOVE does nothing.
                case MotionEvent.ACTION_UP:
                    if (this.currentStroke != null) {
                        this.drawnStrokes.add(this.currentStroke);
                        this.currentStroke.handleTouchEvent(event);
                        this.currentStroke = null;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.currentStroke != null) {
                        this.currentStroke.handleTouchEvent(event);
                        break;
                    }
                    break;
            }
            invalidate();
            return true;
        }
        // Runs on every non-freehand event, including moves and ups, and before the controller
        // sees the event. A listener is therefore required here.
        this.listener.onDeselect();
        return this.touchController.onTouchEvent(event);
    }

    /**
     * Does not invalidate, so the new image appears on the next redraw. The fitted rectangle and
     * clip are worked out then.
     */
    public void setBitmap(Bitmap resizedBitmap) {
        this.bitmap = resizedBitmap;
    }

    /**
     * Treats the argument as a template. Its color, width, hardness, alpha and style are copied
     * for the strokes started later. The object itself also becomes currentStroke, so onDraw
     * paints it until a matching ACTION_DOWN replaces it.
     */
    public void setDrawingObject(Object drawingObject) {
        this.currentStroke = (DrawingObject) drawingObject;
        this.brushColor = this.currentStroke.getColor();
        this.strokeWidth = this.currentStroke.getStrokeWidth();
        this.brushHardness = this.currentStroke.getHardness();
        this.brushAlpha = this.currentStroke.getAlpha();
        this.brushStyle = this.currentStroke.getStyle();
    }

    /**
     * While true, every touch builds strokes and the sticker controller receives none. No redraw
     * is requested.
     */
    public void setFreeHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    /**
     * Replaces the list by reference. getLayers, addSticker and removeSticker then all work on the
     * list passed in.
     */
    public void setLayers(ArrayList<StickerState> layers) {
        this.layers = layers;
    }

    /**
     * Sets the StickerListener used for selection and deselection.
     */
    public void setStickerListener(StickerListener listener) {
        // Must be set before any touch outside freehand mode and before any selection, because
        // both paths call the listener directly.
        this.listener = listener;
    }
}
