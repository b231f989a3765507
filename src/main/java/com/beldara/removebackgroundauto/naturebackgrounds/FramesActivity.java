/*
 * Lists five background categories, fetches a category's frame images on demand through
 * FrameDownloader and hands the files to FrameSelectionScreen. Each onX click handler calls a
 * loadX method whose listener, on completion, collects that category's image paths, drops database
 * files, and calls openFrameSelection with the category's JSON file and number. onResume refreshes
 * the per-category download icons by checking which frame sets are already on the device.
 * No-network callbacks post a toast through uiHandler, which onCreate creates, so onCreate must
 * run before any load is started.
 */
package com.beldara.removebackgroundauto.naturebackgrounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.SearchCategories;
import com.beldara.removebackgroundauto.naturebackgrounds.model.FrameData;
import com.beldara.removebackgroundauto.naturebackgrounds.model.FrameParser;
import com.beldara.removebackgroundauto.naturebackgrounds.download.FileUtils;
import com.beldara.removebackgroundauto.naturebackgrounds.download.FrameDownloader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FramesActivity extends Activity {
	AdView adView = null;
	/**
	 * Created in onCreate on the main thread; showNetworkError posts to it so the toast runs there
	 * whichever thread the downloader callback uses.
	 */
	Handler uiHandler;

	/**
	 * The JSON file is read and parsed into FrameData objects, which are published through the static
	 * SearchCategories.cachedItems, because the intent only carries file paths. The old cached
	 * list is cleared first, which also empties it for any holder still referencing it. The
	 * category number travels as "frame_category".
	 */
	private void openFrameSelection(ArrayList<String> filePathList, File file, int category) {
		// The category JSON is read and parsed before the screen opens, so the frame data is ready
		// when FrameSelectionScreen reads the cache in its onCreate.
		String data = FileUtils.readFile(getApplicationContext(), file.getAbsolutePath());
		List<FrameData> frames = FrameParser.parseFrames(data);

		Intent intent = new Intent(this, FrameSelectionScreen.class);
		// Every category opened from here is sent as a collage.
		intent.putExtra("isCollage", true);
		intent.putExtra("frame_category", category);
		intent.putStringArrayListExtra("filePathList", filePathList);
		if (SearchCategories.cachedItems != null) {
			SearchCategories.cachedItems.clear();
		}
		SearchCategories.cachedItems = frames;
		startActivity(intent);
	}

	/**
	 * For each of the five categories a non-null file array means the frames are on disk, so the
	 * download icon and its separator are hidden; a null array shows both again.
	 */
	private void updateDownloadIndicators() {

		FrameDownloader downloader = new FrameDownloader();

		if (downloader.getWaterfallFrames(getApplicationContext()) != null) {

			findViewById(R.id.imageview_waterfall_downloader).setVisibility(View.GONE);
			findViewById(R.id.imageview_seprator_waterfall).setVisibility(View.GONE);
		}
		else {

			findViewById(R.id.imageview_waterfall_downloader).setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_seprator_waterfall).setVisibility(View.VISIBLE);
		}

		if (downloader.getForestFrames(getApplicationContext()) != null) {

			findViewById(R.id.imageview_forest_downloader).setVisibility(View.GONE);
			findViewById(R.id.imageview_seprator_forest).setVisibility(View.GONE);
		}
		else {

			findViewById(R.id.imageview_forest_downloader).setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_seprator_forest).setVisibility(View.VISIBLE);
		}

		if (downloader.getBeachFrames(getApplicationContext()) != null) {

			findViewById(R.id.imageview_beach_downloader).setVisibility(View.GONE);
			findViewById(R.id.imageview_seprator_beach).setVisibility(View.GONE);
		}
		else {

			findViewById(R.id.imageview_beach_downloader).setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_seprator_beach).setVisibility(View.VISIBLE);
		}

		if (downloader.getNatureFrames(getApplicationContext()) != null) {

			findViewById(R.id.imageview_nature_downloader).setVisibility(View.GONE);
			findViewById(R.id.imageview_seprator_nature).setVisibility(View.GONE);
		}
		else {

			findViewById(R.id.imageview_nature_downloader).setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_seprator_nature).setVisibility(View.VISIBLE);
		}

		if (downloader.getWildAnimalFrames(getApplicationContext()) != null) {

			findViewById(R.id.imageview_wild_animal_downloader).setVisibility(View.GONE);
			findViewById(R.id.imageview_seprator_animal).setVisibility(View.GONE);
		}
		else {

			findViewById(R.id.imageview_wild_animal_downloader).setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_seprator_animal).setVisibility(View.VISIBLE);
		}

	}

	public void loadNatureFrames() {

		// Kept final so the completion callback queries the same downloader instance that did the
		// loading.
		final FrameDownloader downloader = new FrameDownloader();
		downloader.loadNature(this, new FrameDownloader.DownloadListener() {
			@Override
			public void onComplete(String result) {
				File[] files = downloader.getNatureFrames(getApplicationContext());
				ArrayList<String> filePathList = new ArrayList<String>();
				// A null or empty array leaves filePathList empty, and openFrameSelection is still
				// called with it.
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {

						// Any path containing ".db" or ".DB" is skipped, so "frames/a.png" is kept
						// and "frames/x.db" is not; other casings such as ".Db" pass through.
						if (!files[i].getAbsolutePath().contains(".db") && !files[i].getAbsolutePath().contains(".DB")) {
							filePathList.add(files[i].getAbsolutePath());
						}
					}
				}

				File file = downloader.getNatureJson(getApplicationContext());
				// Nature uses 104, the same value FrameSelectionScreen falls back to when
				// "frame_category" is absent.
				openFrameSelection(filePathList, file, 104);
			}

			@Override
			public void onProgress(int progress) {
			}

			// A failed load shows no message and opens nothing; only the no-network case reports
			// to the user.
			@Override
			public void onFailure() {

			}

			@Override
			public void onNoNetwork() {
				showNetworkError();
			}
		}, true);

	}

	public void loadWaterfallFrames() {

		final FrameDownloader downloader = new FrameDownloader();
		downloader.loadWaterfall(this, new FrameDownloader.DownloadListener() {
			@Override
			public void onComplete(String result) {
				File[] files = downloader.getWaterfallFrames(getApplicationContext());
				ArrayList<String> filePathList = new ArrayList<String>();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {

						if (!files[i].getAbsolutePath().contains(".db") && !files[i].getAbsolutePath().contains(".DB")) {
							filePathList.add(files[i].getAbsolutePath());
						}
					}
				}

				File file = downloader.getWaterfallJson(getApplicationContext());
				// Waterfall frames are sent with category 101.
				openFrameSelection(filePathList, file, 101);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onNoNetwork() {
				showNetworkError();
			}
		}, true);

	}

	public void loadForestFrames() {

		final FrameDownloader downloader = new FrameDownloader();
		downloader.loadForest(this, new FrameDownloader.DownloadListener() {
			@Override
			public void onComplete(String result) {
				File[] files = downloader.getForestFrames(getApplicationContext());
				ArrayList<String> filePathList = new ArrayList<String>();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {

						if (!files[i].getAbsolutePath().contains(".db") && !files[i].getAbsolutePath().contains(".DB")) {
							filePathList.add(files[i].getAbsolutePath());
						}
					}
				}

				File file = downloader.getForestJson(getApplicationContext());
				// Forest frames are sent with category 102.
				openFrameSelection(filePathList, file, 102);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onNoNetwork() {
				showNetworkError();
			}
		}, true);

	}

	public void loadAnimalFrames() {

		final FrameDownloader downloader = new FrameDownloader();
		downloader.loadWildAnimal(this, new FrameDownloader.DownloadListener() {
			@Override
			public void onComplete(String result) {
				File[] files = downloader.getWildAnimalFrames(getApplicationContext());
				ArrayList<String> filePathList = new ArrayList<String>();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {

						if (!files[i].getAbsolutePath().contains(".db") && !files[i].getAbsolutePath().contains(".DB")) {
							filePathList.add(files[i].getAbsolutePath());
						}
					}
				}
				File file = downloader.getWildAnimalJson(getApplicationContext());
				// Wild animal frames are sent with category 105.
				openFrameSelection(filePathList, file, 105);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onNoNetwork() {
				showNetworkError();
			}
		}, true);

	}

	public void loadBeachFrames() {

		final FrameDownloader downloader = new FrameDownloader();
		downloader.loadBeach(this, new FrameDownloader.DownloadListener() {
			@Override
			public void onComplete(String result) {
				File[] files = downloader.getBeachFrames(getApplicationContext());
				ArrayList<String> filePathList = new ArrayList<String>();
				if (files != null && files.length > 0) {

					for (int i = 0; i < files.length; i++) {

						if (!files[i].getAbsolutePath().contains(".db") && !files[i].getAbsolutePath().contains(".DB")) {
							filePathList.add(files[i].getAbsolutePath());
						}
					}
				}

				File file = downloader.getBeachJson(getApplicationContext());
				// Beach frames are sent with category 103.
				openFrameSelection(filePathList, file, 103);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onNoNetwork() {
				showNetworkError();
			}
		}, true);

	}

	protected void showNetworkError() {
		// Posting hands the Toast to the main thread through uiHandler; it throws if called before
		// onCreate has set the handler.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getString(R.string.check_ntwrk), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each tap starts its own load with a new FrameDownloader.
	 */
	public void onAnimal(View view) {
		loadAnimalFrames();
	}

	@Override
	public void onBackPressed() {
		// An interstitial is shown when one is ready, and the back action still goes ahead in the
		// same call.
		if (com.obviro.adclient.AdHelper.isInterstitialReady(getApplication())) {
			com.obviro.adclient.AdHelper.showInterstitial();
		}
		super.onBackPressed();
	}

	public void onBeache(View view) {
		loadBeachFrames();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frames);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Must exist before any load starts, since a no-network callback uses it.
		uiHandler = new Handler();

		// An interstitial is shown as soon as this screen opens, if one is ready.
		if (com.obviro.adclient.AdHelper.isInterstitialReady(getApplication())) {
			com.obviro.adclient.AdHelper.showInterstitial();
		}
	}

	@Override
	public void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void onForest(View view) {

		loadForestFrames();
	}

	public void onNature(View view) {

		loadNatureFrames();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a category downloaded during the last visit to
		// the selection screen has its download icon hidden when the user comes back.
		updateDownloadIndicators();

		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	public void onWaterfall(View view) {
		loadWaterfallFrames();
	}
}
