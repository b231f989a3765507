package com.beldara.removebackgroundauto.collage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The colour effects of the effects screen. Each returns a new ARGB_8888 bitmap of the same size
 * and leaves its source as it was; alpha is kept. Sepia uses the usual sepia weights; GrayScale,
 * Blue, Green and Red turn each pixel into its luminance (0.299 R + 0.587 G + 0.114 B), as grey or
 * as a shade of that one colour.
 */
public class EffectFilters {

	private static final int SEPIA = 0;
	private static final int GRAY = 1;
	private static final int BLUE = 2;
	private static final int GREEN = 3;
	private static final int RED = 4;

	public static Bitmap applySepia(Bitmap src) {
		return apply(src, SEPIA);
	}

	public static Bitmap applyBlackWhite(Bitmap src) {
		return apply(src, GRAY);
	}

	public static Bitmap applyBlue(Bitmap src) {
		return apply(src, BLUE);
	}

	public static Bitmap applyGreen(Bitmap src) {
		return apply(src, GREEN);
	}

	public static Bitmap applyRed(Bitmap src) {
		return apply(src, RED);
	}

	private static Bitmap apply(Bitmap src, int effect) {
		int width = src.getWidth();
		int height = src.getHeight();
		// One int per pixel, so width * height must fit in an int and in memory.
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int a = Color.alpha(p), r = Color.red(p), g = Color.green(p), b = Color.blue(p);
			// Computed for every effect and used by all but sepia.
			int lum = clamp(0.299 * r + 0.587 * g + 0.114 * b);
			switch (effect) {
			case SEPIA:
				// Sepia sums can pass 255. A white pixel gives 1.351 * 255 ≈ 344 for red, which
				// clamps to 255.
				pixels[i] = Color.argb(a, clamp(0.393 * r + 0.769 * g + 0.189 * b),
						clamp(0.349 * r + 0.686 * g + 0.168 * b),
						clamp(0.272 * r + 0.534 * g + 0.131 * b));
				break;
			case GRAY:
				pixels[i] = Color.argb(a, lum, lum, lum);
				break;
			case BLUE:
				pixels[i] = Color.argb(a, 0, 0, lum);
				break;
			case GREEN:
				pixels[i] = Color.argb(a, 0, lum, 0);
				break;
			// RED lands here, and so does any other value.
			default:
				pixels[i] = Color.argb(a, lum, 0, 0);
				break;
			}
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int clamp(double value) {
		// Rounds to the nearest int, then bounds it to 0..255. For example, 344.5 gives 255 and
		// -0.4 gives 0.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
