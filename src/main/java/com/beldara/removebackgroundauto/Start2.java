/*
 * Alternate home screen that stores the display size in static fields, initializes the ad helper
 * and loads a native ad sized in dp. onPastePhoto opens MainActivityTab for request 200 and
 * forwards the returned path to PasteActivity, while a 123 result goes to EraseActivity. Unlike
 * Start, it stays open after forwarding, so Back returns here.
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
import com.beldara.removebackgroundauto.tabswipenew.MainActivityTab;

public class Start2 extends Activity {
	private String selectedPath;
	/**
	 * These are separate from Start's fields and are filled in this class's onCreate from the
	 * default display, in pixels.
	 */
	static int screenWidth = 0;
	static int screenHeight = 0;

	private void startEraseActivity(String imagePath) {
		Log.v("KM", "imagePath :" + imagePath);
		Intent intent = new Intent(this, EraseActivity.class);
		intent.putExtra("imgpath", imagePath);
		intent.putExtra("mode", "create");
		intent.putExtra("EXTRA_FROM_MAIN_SCREEN", true);
		startActivity(intent);
	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 123 result with data opens EraseActivity with the path, and an OK result without data
		// is ignored. No finish call follows.
		if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
			String imagePath = data.getStringExtra("path");
			startEraseActivity(imagePath);		


		} else if (requestCode == 200 && resultCode == RESULT_OK) {
		
			if (data != null) {
				selectedPath = data.getStringExtra("path");
				String selectedLicence = null;
				if (data.getStringExtra("licence") != null) {
					selectedLicence = data.getStringExtra("licence");
				}

	
				Intent intent = new Intent(this, PasteActivity.class);
				intent.putExtra("imgpath", selectedPath);
				intent.putExtra("url", selectedPath);
				// The path goes under both imgpath and url, with licence left null when the result
				// lacks one.
				intent.putExtra("licence", selectedLicence);
				startActivity(intent);

			} else {
				// With code 200 and no data, this only sets the activity's own result to canceled.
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
	public void onPastePhoto(View v) {
		// Code 200 routes the picker's answer to the PasteActivity branch of onActivityResult.
		int req_code = 200;
		Intent i = new Intent(this, MainActivityTab.class);
		startActivityForResult(i, req_code);

	}	
	public void onClickCreateCollage(View v) {
		Intent i = new Intent();
		i.setClass(this, StickerActivityFreeCollage.class);
		i.putExtra("url", "");
		i.putExtra("iscut", false);
		i.putExtra("iscollage", true);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start2);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The helper is initialized before any ad loads below, and no interstitial is shown here
		// at creation, unlike Start.
		AdHelper.initialize(getApplication());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Pixel size over density gives dp, so 720 px at density 2 is 360 dp.
		int adHeight = (int) (metrics.heightPixels / metrics.density);
		int adWidth = (int) (metrics.widthPixels / metrics.density);
		LinearLayout adview = (LinearLayout) findViewById(R.id.adViewBottom);
		Log.v("KM", "Loading   w= " + adWidth + " ,h= " + adHeight);

		// With 360 dp, half is 180, which is not above 250 but is above 132, so the medium ad
		// loads. 265 dp or less loads none.
		if (adHeight / 2 > 250) {
			NativeAds.loadNativeAd(getApplication(), adview, "middlepage_largead", adWidth, adHeight / 2);
		} else if (adHeight / 2 > 132) {
			NativeAds.loadNativeAd(getApplication(), adview, "middlepage_mediumad", adWidth, adHeight / 2);
		}
	}
}
