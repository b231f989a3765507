/*
 * Shows saved PNG results as a grid of thumbnails and opens a tapped one in PastePicture. Each
 * onResume rescans the output folder on external storage and rebuilds the item list. It then
 * either binds a fresh GalleryGridAdapter and click listener or hides the grid behind a warning
 * text. onDestroy empties the image loader's caches and stops it, and an interstitial ad may show
 * on create and on back.
 */
package com.beldara.removebackgroundauto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obviro.adclient.AdHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class PasteGallery extends Activity {

	private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
	private GridView gridView;
	private GalleryGridAdapter adapter;
	/**
	 * The pattern gives the abbreviated month, the day, a 12-hour time and an AM/PM marker, so
	 * 14:05 is shown as 02:05 PM after its month and day.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm aaa");
	private static DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private void loadImages() {
		// Each call starts a new list, so rescanning on every resume never duplicates entries, and
		// the adapter built afterward receives this new list.
		items = new ArrayList<GalleryItem>();
		File pasteDirectory = new File(Environment.getExternalStorageDirectory() + "/AutoBackgroundErase/AutoBackground_finalimage");
		Log.v("KM", "exist :" + pasteDirectory.exists());
		if (pasteDirectory.exists()) {

			// listFiles returns null when the path is not a readable directory; the list then
			// stays empty and the grid is hidden.
			File[] files = pasteDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Lower-casing the name first makes the match case-insensitive, so a file
					// named IMAGE.PNG is listed too.
					return filename.toLowerCase().endsWith(".png");
				}
			});
			if (files == null) {
				return;
			}
			// Newest files first
			class compareByModified implements Comparator<File> {

				@Override
				public int compare(File lhs, File rhs) {
					return Long.valueOf(rhs.lastModified()).compareTo(Long.valueOf(lhs.lastModified()));
				}

			}

			Arrays.sort(files, new compareByModified());
			for (int i = 0; i < files.length; ++i) {
				// Every accepted name ends in .png, so lastIndexOf always finds a dot here. The
				// name-based title is then replaced by the file's modification time.
				String title = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
				Long timestamp = files[i].lastModified();
				title = dateFormat.format(new Date(timestamp));
				items.add(new GalleryItem(title, files[i].getAbsolutePath()));

			}
		}
	}

	@Override
	public void onBackPressed() {
		if (AdHelper.isInterstitialReady(getApplication())) {
			// The interstitial is shown, if one is ready, before the default back handling closes
			// the screen.
			AdHelper.showInterstitial();
		}
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutgrid);
		if (AdHelper.isInterstitialReady(getApplication())) {
			AdHelper.showInterstitial();
		}

	}

	 @Override
	protected void onDestroy() {
		// The same ImageLoader instance is shared with the grid adapter and is only touched when it
		// exists.
		if (ImageLoader.getInstance() != null) {
			// Clearing the disk cache drops the thumbnails that the adapter cached with
			// cacheOnDisk, so the next visit loads them again from the files.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().stop();

		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rescanning on every resume picks up images that were saved while another screen was in
		// front.
		loadImages();
		gridView = (GridView) findViewById(R.id.gridView);
		TextView textWarn = (TextView) findViewById(R.id.textWarn);
		if (items.size() > 0) {
			textWarn.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			adapter = new GalleryGridAdapter(this, R.layout.row_grid, items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(PasteGallery.this, PastePicture.class);
					// The listener reads the items field, which holds the same list the adapter
					// from this resume displays, so a position maps to the tapped file.
					i.putExtra("imgPath", items.get(position).getPath());
					startActivity(i);
				}
			});
		} else {
			gridView.setVisibility(View.GONE);
			textWarn.setVisibility(View.VISIBLE);
		}

	}
}
