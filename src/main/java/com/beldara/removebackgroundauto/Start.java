/*
 * Home screen that stores the display size in static fields, shows an interstitial when one is
 * ready, and loads a native ad sized in dp. Its erase button opens GalleryActivity for a result,
 * then hands the returned path to EraseActivity and closes. A result with request code 200 is
 * forwarded to PasteActivity, and another button opens the collage screen directly.
 */
package com.beldara.removebackgroundauto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.obviro.adclient.AdHelper;
import com.obviro.adclient.NativeAds;
import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.customgallery.GalleryActivity;
import com.beldara.removebackgroundauto.naturebackgrounds.FramesActivity;

public class Start extends Activity {
	private String selectedPath;
	/**
	 * These are set in onCreate from the default display, in pixels, and stay 0 until this
	 * activity has been created.
	 */
	static int screenWidth = 0;
	static int screenHeight = 0;

	private void startEraseActivity(String imagePath) {
		Log.v("KM", "imagePath :" + imagePath);
		
		Intent intent = new Intent(this, EraseActivity.class);
		intent.putExtra("imgpath", imagePath);
		// EraseActivity receives the chosen path under imgpath, along with create mode and a flag
		// marking the launch as coming from this screen.
		intent.putExtra("mode", "create");
		intent.putExtra("EXTRA_FROM_MAIN_SCREEN", true);
		startActivity(intent);
	}	
	
	public void launchGallery(int requestCode) {
		Intent i = new Intent(this, GalleryActivity.class);
		startActivityForResult(i, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 123 is the one onErasePhotoBackgroun passes to launchGallery. An OK result without
		// data is ignored.
		if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
			String imagePath = data.getStringExtra("path");
			startEraseActivity(imagePath);
			// Finishing after the handoff removes this screen from the back stack.
			finish();
		} else if (requestCode == 200 && resultCode == RESULT_OK) {			
			if (data != null) {
				selectedPath = data.getStringExtra("path");
				String selectedLicence = null;
				if (data.getStringExtra("licence") != null) {
					selectedLicence = data.getStringExtra("licence");
				}
			Intent intent = new Intent(this, PasteActivity.class);
			intent.putExtra("imgpath", selectedPath);
			// The same path is sent under both imgpath and url, and licence stays null when the
			// result carries none.
			intent.putExtra("url", selectedPath);
			intent.putExtra("licence", selectedLicence);
				startActivity(intent);
				finish();
			} else {
				// An OK result without data only marks this activity's own result as canceled for
				// whoever started it; no screen opens.
				setResult(RESULT_CANCELED);
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		if (AdHelper.isInterstitialReady(getApplication())) {
			AdHelper.showInterstitial();
		}
		super.onBackPressed();
	}
	
	public void onClickCreateCollage(View v) {
		Intent i = new Intent();
		i.setClass(this, StickerActivityFreeCollage.class);
		i.putExtra("url", "");
		i.putExtra("iscut", false);
		i.putExtra("iscollage", true);
		startActivity(i);

	}
	
	public void onClickNatureBackgrounds(View v) {
		Intent i = new Intent(Start.this, FramesActivity.class);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		if (AdHelper.isInterstitialReady(getApplication())) {
			AdHelper.showInterstitial();
		}
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Dividing pixels by density gives dp, so 1920 px at density 3 is 640 dp. The cast
		// truncates any fraction.
		int adHeight = (int) (metrics.heightPixels / metrics.density);
		int adWidth = (int) (metrics.widthPixels / metrics.density);
		LinearLayout adview = (LinearLayout) findViewById(R.id.adViewBottom);
		Log.v("KM", "Loading   w= " + adWidth + " ,h= " + adHeight);

		// Half the height picks the ad. 640 dp gives 320, which is above 250, so the large ad
		// loads. 360 dp gives 180, so the medium ad loads. At 265 dp or less, half is 132 or less
		// and no native ad is loaded.
		if (adHeight / 2 > 250) {
			NativeAds.loadNativeAd(getApplication(), adview, "middlepage_largead", adWidth, adHeight / 2);
		} else if (adHeight / 2 > 132) {
			NativeAds.loadNativeAd(getApplication(), adview, "middlepage_mediumad", adWidth, adHeight / 2);
		}
	}

	public void onErasePhotoBackgroun(View v) {
		launchGallery(123);
	}

}
