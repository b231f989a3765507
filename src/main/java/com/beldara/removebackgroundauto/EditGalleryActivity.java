/*
 * Lists the erased PNG files in StoragePaths.eraseDir as a grid, newest first, and titles each
 * file with a formatted time when its name is a millisecond count. A tap opens EraseActivity in
 * edit mode for that file. A long press asks to delete the file together with its paired original
 * in StoragePaths.originalDir. onResume clears the ImageLoader caches and rebuilds the grid, so
 * the list is read again from disk each time the screen returns. It relies on onCreate having
 * bound gridView and warnText first.
 */
package com.beldara.removebackgroundauto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obviro.adclient.AdHelper;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Activity where you can find all of you pics those you created before
 * 
 */
public class EditGalleryActivity extends Activity {
	private GridView gridView;
	private GalleryListAdapter adapter;
	/**
	 * Replaced on every refresh. The click handlers index it by grid position, so it must be the
	 * same list the adapter was built from.
	 */
	private ArrayList<GalleryItem> imageItems = new ArrayList<GalleryItem>();

	AdView adView = null;
	TextView warnText = null;

	/**
	 * Formats a timestamp as a month abbreviation, day of month, 12-hour time and AM/PM marker.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MMM dd hh:mm aaa");

	/**
	 * Load all saved images into the list, newest first
	 */
	private void loadImages() {
		// clear list
		imageItems = new ArrayList<GalleryItem>();
		File home = new File(StoragePaths.eraseDir);
		Log.v("KM", "Edit Folder exist? :" + home.exists());
		if (home.exists()) {
			// listFiles returns null when the path is not a readable directory; the list then
			// stays empty.
			File[] listFiles = home.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".png");
				}
			});
			if (listFiles == null) {
				return;
			}
			// Sorts by last-modified time, newest first, because rhs is compared to lhs. For lhs
			// at 100 and rhs at 200, compare returns 1, so lhs goes after rhs.
			Arrays.sort(listFiles, new Comparator() {

				public int compareByModified(File lhs, File rhs) {
					return Long.valueOf(rhs.lastModified()).compareTo(
							Long.valueOf(lhs.lastModified()));
				}

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByModified((File) lhs, (File) rhs);
				}
			});
			Log.v("KM", "Total Files :" + listFiles.length);
			for (int i = 0; i < listFiles.length; i++) {
				// The filter guarantees a ".png" ending, so lastIndexOf always finds a dot. A name
				// of "12345" plus eraseSuffix plus ".png" gives the title "12345".
				String title = listFiles[i].getName().substring(
						0,
						listFiles[i].getName().lastIndexOf("."))
						.replace(StoragePaths.eraseSuffix, "");
				// A numeric stem is read as epoch milliseconds and formatted. A stem that isn't a
				// number throws, and the raw stem stays as the title.
				try {
					title = DATE_FORMAT.format(new Date(Long
							.parseLong(title)));
				} catch (Exception e) {
				}
				imageItems.add(new GalleryItem(title, listFiles[i]
						.getAbsolutePath()));
			}
		}
	}

	/**
	 * Reloads the files and builds a new adapter and new listeners each time, so positions always
	 * refer to the current imageItems.
	 */
	private void refreshGrid() {

		loadImages();

		Log.v("KM", "imageItems Files :" + imageItems.size());
		if (imageItems.size() > 0) {
			warnText.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			adapter = new GalleryListAdapter(this, R.layout.row_grid, imageItems);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Intent intent = new Intent(EditGalleryActivity.this,
							EraseActivity.class);
					// EraseActivity treats "mode" = "edit" as manual mode. Since
					// EXTRA_FROM_MAIN_SCREEN is absent, it also writes back over this path when
					// saving.
					intent.putExtra("imgpath",
							imageItems.get(position).getPath());
					intent.putExtra("mode", "edit");
					startActivity(intent);
				}
			});
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					new AlertDialog.Builder(EditGalleryActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(
									EditGalleryActivity.this
											.getString(R.string.text_delete_file))
							.setMessage(
									EditGalleryActivity.this
											.getString(R.string.text_are_you_sure_you_want_to_delete))
							.setPositiveButton(
									EditGalleryActivity.this
											.getString(R.string.text_yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Rebuilds the original's path the same way
											// EraseActivity names it. The stem "12345" maps to
											// originalDir/12345 plus originalSuffix plus ".png".
											String erasedPath = imageItems.get(
													position).getPath();
											File erasedFile = new File(erasedPath);
											String fileName = erasedFile.getName();
											fileName = fileName.substring(0,
													fileName.lastIndexOf("."))
													.replace(
															StoragePaths.eraseSuffix,
															"");
											String originalPath = StoragePaths.originalDir
													+ File.separatorChar
													+ fileName
													+ StoragePaths.originalSuffix
													+ ".png";

											File originalFile = new File(
													originalPath);
											boolean erasedDeleted, originalDeleted;
											erasedDeleted = erasedFile.delete();
											originalDeleted = originalFile.delete();
											// The grid refreshes and the toast shows only when
											// both files are gone; an original that was already
											// missing counts as gone. Otherwise the list stays as
											// it was, even if one file is already gone.
											if (erasedDeleted && (originalDeleted || !originalFile.exists())) {
												refreshGrid();
												Toast.makeText(
														EditGalleryActivity.this,
														EditGalleryActivity.this
																.getString(R.string.text_creation_photo_deleted),
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									})
							.setNegativeButton(
									EditGalleryActivity.this
											.getString(R.string.text_no), null)
							.show();
					// Returning true consumes the long press, so the tap listener doesn't also
					// open the editor.
					return true;
				}
			});
		} else {
			// With no files, the warning text replaces the grid.
			gridView.setVisibility(View.GONE);
			warnText.setVisibility(View.VISIBLE);
		}
	}

	public void onBackPressed() {
		// Shows a ready interstitial, then the back navigation goes ahead as normal.
		if (AdHelper.isInterstitialReady(getApplication())) {
			AdHelper.showInterstitial();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgrid);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		 adView.loadAd(adRequest);
		gridView = (GridView) findViewById(R.id.gridView);
		warnText = (TextView) findViewById(R.id.textWarn);
		// Shows a ready interstitial on every creation of this screen.
		if (AdHelper.isInterstitialReady(getApplication())) {
			AdHelper.showInterstitial();
		}

	}

	@Override
	public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        // Clears and stops the shared ImageLoader that ApplicationController set up. This affects
        // every screen that uses it, not just this one.
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().stop();

        }
        System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {

       if(adView!=null){
           adView.pause();
       }
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

        if(adView!=null){
            adView.resume();
        }


        // Clearing both caches makes any later ImageLoader request decode the file again. This
        // matters because edit mode in EraseActivity writes to the same path.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearDiskCache();
        imageLoader.stop();
        imageLoader.clearMemoryCache();
				refreshGrid();

	}

}
