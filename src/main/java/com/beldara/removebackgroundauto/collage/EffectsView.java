/*
 * Custom view that draws one bitmap over the bg_main background, scaled to fit the view while
 * keeping its aspect ratio. EffectsActivity sets the bitmap to show it and reads it back to save
 * it.
 */
package com.beldara.removebackgroundauto.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beldara.removebackgroundauto.R;

public class EffectsView extends View {

	private Bitmap bitmap;

	public RectF imageRect = new RectF();

	public EffectsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.bg_main);
	}

	public EffectsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setBackgroundResource(R.drawable.bg_main);
	}

	public EffectsView(Context context) {
		this(context, null);
		setBackgroundResource(R.drawable.bg_main);
	}

	/**
	 * Keeps only the reference and schedules a redraw; the return value is always 0.
	 */
	public int setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
		return 0;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		

		super.onDraw(canvas);
		if (bitmap != null) {
			// fit the bitmap to the view width, or to its height if too tall
			float imageRatio = (bitmap.getWidth() * 1.f / bitmap.getHeight() * 1.f);
			// Example: a 200 by 100 bitmap in a 400 by 600 view has ratio 2, so it is drawn 400 by
			// 200 starting 200 pixels down. A 100 by 200 bitmap would need height 800, which
			// exceeds 600, so it is drawn 300 by 600 starting 50 pixels from the left.
			float height = 1.f * getWidth() / imageRatio;
			float width = getWidth();

			imageRect.top = (getHeight() - height) / 2;
			imageRect.bottom = (getHeight() - height) / 2;
			
			if (height > getHeight() * 1.f) {
				height = getHeight();
				width = getHeight() * 1.f * imageRatio;

				imageRect.left = (getWidth() - width) / 2;
				imageRect.right = (getWidth() - width) / 2;

				imageRect.top = 0;
				imageRect.bottom = 0;
			}

			// The null source draws the whole bitmap.
			Rect destRect = new Rect((int) imageRect.left, (int) imageRect.top,
					(int) (width + imageRect.left),
					(int) (height + imageRect.top));
			canvas.drawBitmap(bitmap, null, destRect, null);
		}
	}

}
