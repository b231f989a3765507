package com.beldara.removebackgroundauto.collage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * A text sticker of the collage: the overlay text sticker plus the font it was written in, its
 * size, and the effect and flags the collage keeps with it. A font that can't be loaded from the
 * assets leaves the default typeface.
 */
public class TextSticker extends com.beldara.removebackgroundauto.overlay.TextSticker {

	private final String fontName;
	private final int size;
	private PhotoSticker.Effect effect;
	private boolean editable;
	private boolean frameVisible;

	public TextSticker(String fontName, String text, int textSize, int color, String colorStr, Resources res, Context context) {
		super(text, textSize, color, res);
		this.fontName = fontName;
		this.size = textSize;
		// A null font name keeps the default typeface without reading the assets.
		if (fontName != null) {
			try {
				// createFromAsset throws a RuntimeException for a font it cannot load. Once that
				// is caught, the sticker still draws in the default face.
				getPaint().setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
			} catch (RuntimeException e) {
				// keep the default typeface
			}
		}
	}

	public int getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public String getFontName() {
		return fontName;
	}

	public int getSize() {
		return size;
	}

	public PhotoSticker.Effect getEffect() {
		return effect;
	}

	public void setEffect(PhotoSticker.Effect effect) {
		this.effect = effect;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setFrameVisible(boolean frameVisible) {
		this.frameVisible = frameVisible;
	}
}
