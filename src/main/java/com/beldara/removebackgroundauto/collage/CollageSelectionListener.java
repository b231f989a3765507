package com.beldara.removebackgroundauto.collage;

import android.graphics.Bitmap;

/**
 * Receives the background bitmap a TextureLoadTask loaded; null when it could not be loaded.
 */
public interface CollageSelectionListener {
	/**
	 * Called on the UI thread from onPostExecute, and never once the activity is finishing.
	 */
	void onBitmapChosen(Bitmap bitmap);
}
