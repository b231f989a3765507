/*
 * Takes the path extra from the starting intent and decodes it bounded by the display's width and
 * height in pixels. The result goes into the picture view, or the platform gallery icon when
 * nothing was decoded.
 */
package com.beldara.removebackgroundauto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.beldara.removebackgroundauto.imaging.BitmapLoader;

/**
 * Shows one saved creation, the file at the extra "imgPath" (PasteGallery), fitted to the screen.
 */
public class PastePicture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paste_picture);
		String path = getIntent().getStringExtra("imgPath");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// A missing extra skips the loader altogether and ends on the same fallback icon as a
		// failed decode.
		Bitmap bitmap = path == null ? null
				: BitmapLoader.loadBitmapFromPath(this, path, metrics.widthPixels, metrics.heightPixels);
		ImageView picture = (ImageView) findViewById(R.id.imagePicture);
		if (bitmap != null) {
			picture.setImageBitmap(bitmap);
		} else {
			picture.setImageResource(android.R.drawable.ic_menu_gallery);
		}
	}
}
