package com.beldara.removebackgroundauto.customgallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image inside a circle (the largest that fits the view); the corners
 * outside it stay transparent.
 */
public class RoundedImageView extends ImageView {

	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path outside = new Path();

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// CLEAR turns every pixel it draws over transparent.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The inverse fill makes the path cover everything outside the circle.
		outside.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn before layout, which also avoids a zero-size layer.
		if (width == 0 || height == 0) {
			return;
		}
		// Draw the image into a layer, then clear everything outside the circle.
		int saved = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		outside.reset();
		// Rebuilt on each draw, so it follows size changes. The radius is half the shorter side,
		// so 200x100 gives 50.
		outside.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		canvas.drawPath(outside, clearPaint);
		// Composites the layer back, so the clearing affects only this image, not what lies
		// beneath the view.
		canvas.restoreToCount(saved);
	}
}
