package com.beldara.removebackgroundauto.collage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.beldara.removebackgroundauto.overlay.BitmapSticker;

/**
 * A photo placed on the collage: its bitmap, the file it came from, its centre, scale and rotation
 * in radians. A type of its own (not a BitmapSticker), because the collage view draws photos first
 * and hit-tests them last. The box (left/top/right/bottom) is axis-aligned and ignores rotation.
 */
public class PhotoSticker {

	/** Photos must keep at least this many pixels on screen. */
	private static final float SCREEN_MARGIN = 100.0f;
	/**
	 * Width in pixels of the white border drawn outside each side of the photo's box.
	 */
	private static final int FRAME_WIDTH = 8;

	private Bitmap bitmap;
	private String sourcePath;
	private boolean frameVisible = true;
	private boolean editable;
	/**
	 * Only the first load(Resources) picks a random placement. load with a rect clears this flag
	 * too.
	 */
	private boolean firstLoad = true;
	private int width;
	private int height;
	private int screenWidth;
	private int screenHeight;
	private float centerX;
	private float centerY;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float angle;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint();

	/**
	 * The colour effects of the effects screen, in CollageResources.effectNames order.
	 */
	public enum Effect {
		SEPIA, GRAYSCALE, BLUE, GREEN, RED
	}

	public PhotoSticker(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
		framePaint.setColor(Color.WHITE);
		updateScreenSize(res);
	}

	private void updateScreenSize(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Places the photo: the first time at a random centre at least SCREEN_MARGIN from each edge and
	 * a random scale of 0.2 to 0.5 times the ratio of the longest screen side to the longest photo
	 * side; later loads keep the placement and pull the photo back if it left the screen.
	 */
	public void load(Resources res) {
		updateScreenSize(res);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		float x = centerX, y = centerY, sx = scaleX, sy = scaleY;
		if (firstLoad) {
			// The random centre needs a screen wider and taller than 2 * SCREEN_MARGIN, or the
			// range would be negative.
			x = (float) (SCREEN_MARGIN + Math.random() * (screenWidth - 2 * SCREEN_MARGIN));
			y = (float) (SCREEN_MARGIN + Math.random() * (screenHeight - 2 * SCREEN_MARGIN));
			// The 0.2 is added after the product, so s runs from 0.2 to 0.2 + 0.3 * ratio. For
			// example, 1920 / 4000 = 0.48 gives 0.2 to 0.344.
			float s = (float) (Math.max(screenWidth, screenHeight) / (float) Math.max(width, height) * Math.random() * 0.3 + 0.2);
			sx = s;
			sy = s;
			firstLoad = false;
		} else {
			// Only the centre is pulled back. Scale and rotation stay as they were.
			if (right < SCREEN_MARGIN) {
				x = SCREEN_MARGIN;
			} else if (left > screenWidth - SCREEN_MARGIN) {
				x = screenWidth - SCREEN_MARGIN;
			}
			if (bottom < SCREEN_MARGIN) {
				y = SCREEN_MARGIN;
			} else if (top > screenHeight - SCREEN_MARGIN) {
				y = screenHeight - SCREEN_MARGIN;
			}
		}
		// The result is ignored. A placement setPosition rejects leaves the previous one in place.
		setPosition(x, y, sx, sy, angle);
	}

	/**
	 * Places the photo centred in rect, scaled to fit inside it.
	 */
	public void load(Resources res, RectF rect) {
		updateScreenSize(res);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// The whole photo fits the rect. A 400x200 bitmap in a 200x200 rect gets s = 0.5 and shows
		// as 200x100.
		float s = Math.min(rect.width() / width, rect.height() / height);
		firstLoad = false;
		setPosition(rect.centerX(), rect.centerY(), s, s, 0.0f);
	}

	/** Drops the bitmap; an unloaded photo draws nothing. */
	public void unload() {
		bitmap = null;
	}

	/**
	 * Replaces the picture (e.g. with its filtered copy), keeping the photo's centre, rotation and
	 * on-screen width.
	 */
	public void setBitmap(Bitmap bitmap) {
		// Taken before width changes, so the new bitmap shows as wide as the old one. Its height
		// follows its own aspect ratio.
		float shownWidth = width * scaleX;
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// Before any load, width is 0 and so is shownWidth, so the scale falls back to 1.
		float s = shownWidth > 0 ? shownWidth / width : 1.0f;
		setPosition(centerX, centerY, s, s, angle);
	}

	// Applies the placement only if the photo keeps at least SCREEN_MARGIN pixels on screen.
	private boolean setPosition(float x, float y, float sx, float sy, float angle) {
		float halfWidth = (width / 2.0f) * sx;
		float halfHeight = (height / 2.0f) * sy;
		float l = x - halfWidth, t = y - halfHeight, r = x + halfWidth, b = y + halfHeight;
		// Checks only the unrotated box. On rejection no field changes.
		if (l > screenWidth - SCREEN_MARGIN || r < SCREEN_MARGIN || t > screenHeight - SCREEN_MARGIN || b < SCREEN_MARGIN) {
			return false;
		}
		centerX = x;
		centerY = y;
		scaleX = sx;
		scaleY = sy;
		this.angle = angle;
		left = l;
		top = t;
		right = r;
		bottom = b;
		return true;
	}

	/**
	 * Same axis selection as BitmapSticker: by default the uniform scale drives both axes.
	 */
	public boolean applyTransform(BitmapSticker.Transform transform) {
		float sx = transform.getScaleOrOne();
		return setPosition(transform.getX(), transform.getY(), sx, sx, transform.getRotationOrZero());
	}

	public boolean containsPoint(float x, float y) {
		// Uses the unrotated box, so on a rotated photo the hit area and the drawn pixels differ.
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.save();
		// The angle is kept in radians, while Canvas.rotate takes degrees about the given centre.
		canvas.rotate(angle * 180.0f / (float) Math.PI, centerX, centerY);
		RectF rect = new RectF(left, top, right, bottom);
		if (frameVisible) {
			// Drawn before the bitmap, so the photo covers it and only a FRAME_WIDTH border shows.
			// The border turns with the photo.
			canvas.drawRect(left - FRAME_WIDTH, top - FRAME_WIDTH, right + FRAME_WIDTH, bottom + FRAME_WIDTH, framePaint);
		}
		canvas.drawBitmap(bitmap, null, rect, paint);
		// Undoes the rotation for whatever is drawn next.
		canvas.restore();
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setFrameVisible(boolean frameVisible) {
		this.frameVisible = frameVisible;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
