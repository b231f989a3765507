package com.beldara.removebackgroundauto.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.beldara.removebackgroundauto.R;

/**
 * Photo picker started for a result (HomeScreen, Start): the user taps one of the device's photos
 * and it returns RESULT_OK with the extra "path" (absolute file path). Back returns no result.
 */
public class GalleryActivity extends Activity implements GalleryListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_picker);
		// The controller adds its grid to the layout itself, so no reference to it is kept.
		new GalleryController(this, (LinearLayout) findViewById(R.id.layoutPickerPhotos), this);
	}

	@Override
	public void onGallerySelected(String path) {
		Intent data = new Intent();
		data.putExtra("path", path);
		setResult(RESULT_OK, data);
		// Finishes at once, so a single tap returns exactly one path.
		finish();
	}
}
