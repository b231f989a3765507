/*
 * Lets the user remove the background of one image in EraseView using auto, manual or zoom mode,
 * then saves the edited bitmap and the original as PNG files. onCreate reads the intent. "imgpath"
 * names the image, and unless EXTRA_FROM_MAIN_SCREEN is true, the path of the paired original is
 * also derived from the file name. "mode" = "edit" opens manual mode. onFinished is called through
 * the TaskCallback registered on EraseView, and it decodes the bitmaps and hands them over. Saving
 * runs two SaveTasks, and the second to end closes the dialog, reports the result and finishes the
 * activity.
 */
package com.beldara.removebackgroundauto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obviro.adclient.AdHelper;
import com.beldara.removebackgroundauto.imaging.ActivityHelper;
import com.beldara.removebackgroundauto.imaging.BitmapLoader;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.beldara.removebackgroundauto.paths.TaskCallback;
import com.beldara.removebackgroundauto.views.EraseView;
import com.lanvitec.loader.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This activity is responsible for Erase all of background, and Save Image
 * After Save it will save two image in different path with different name
 */
public class EraseActivity extends Activity implements TaskCallback {

	private EraseView eraseView;
	/**
	 * Decoded in onFinished and recycled in onCreate and onDestroy.
	 */
	private Bitmap originalBitmap;
	private Bitmap editedBitmap;
	private SeekBar brushSizeBar;
	ImageView adderButton, eraserButton;
	private ImageView undoButton, redoButton, saveButton;
	private ProgressDialog progressDialog;
	/**
	 * sourcePath is always the image that gets decoded. imagePath and originalPath are set only
	 * when editing an existing creation, and saveImages overwrites them. savedPath and
	 * savedOriginalPath are the targets chosen by saveImages.
	 */
	private String imagePath, sourcePath, savedPath, originalPath,
			savedOriginalPath;
	/**
	 * When true, saving creates new files named by the current time. When false, saving overwrites
	 * the files that were opened.
	 */
	private boolean fromMainScreen;

	/**
	 * Writes one bitmap to disk and then recycles it, so the bitmap must not be used after the
	 * task starts. Completions are counted in savedCount, failures in saveFailed.
	 */
	class SaveTask extends AsyncTask<Void, Void, Boolean> {
		Bitmap bitmap;
		String path;

		public SaveTask(Bitmap bitmap, String path) {
			this.bitmap = bitmap;
			this.path = path;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean saved = saveBitmap(bitmap, path);
			// Recycled on the worker thread whether or not the write succeeded.
			bitmap.recycle();
			bitmap = null;
			System.gc();
			return saved;
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			// onPostExecute runs on the UI thread, so the counter and flag are changed on one
			// thread only. A count of 2 means both the edited and the original task have ended, in
			// either order.
			savedCount++;
			saveFailed |= !saved;
			if (savedCount == 2) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// A single failure shows the error toast. Otherwise a ready interstitial takes the
				// place of the success toast. The activity finishes in every case.
				if (saveFailed) {
					Toast.makeText(EraseActivity.this, R.string.text_image_not_saved,
							Toast.LENGTH_SHORT).show();
				} else if (AdHelper.isInterstitialReady(EraseActivity.this.getApplication())) {
					AdHelper.showInterstitial();
				} else {
					Toast.makeText(
							EraseActivity.this,
							EraseActivity.this
									.getString(R.string.text_saving_success),
							Toast.LENGTH_SHORT).show();
				}

				finish();
			}
		}
	}

	/**
	 * Shared by the two SaveTasks that saveImages starts.
	 */
	int savedCount = 0;
	boolean saveFailed;

	/**
	 * Zoom mode hides every editing control, including save, and turns auto mode off.
	 */
	private void showZoomMode(int id) {

		eraserButton.setVisibility(View.INVISIBLE);
		adderButton.setVisibility(View.INVISIBLE);
		brushSizeBar.setVisibility(View.INVISIBLE);
		undoButton.setVisibility(View.INVISIBLE);
		redoButton.setVisibility(View.INVISIBLE);
		saveButton.setVisibility(View.INVISIBLE);

		highlightTab(id);
		eraseView.setZoom(true);
		eraseView.setAutoMode(false);
		eraseView.invalidate();
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. The result is whatever compress
	 * reports. An IOException from opening or writing gives false, and the stream is closed in
	 * every case.
	 */
	private boolean saveBitmap(Bitmap bmp, String path) {

		if (Uri.fromFile(new File(path)) != null) {

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(path);
				if (out != null) {
					return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(out);
			}

		}
		return false;
	}

	@SuppressLint("NewApi")
	private void runSaveTask(SaveTask saveTask) {
		// From Honeycomb on, a plain execute() runs tasks one after another, so the thread-pool
		// executor is used to let both saves run in parallel.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			saveTask.execute();
		}
	}

	/**
	 * 
	 * This is the method which will call to save images
	 */
	private void saveImages() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(EraseActivity.this);
		}
		// The dialog can't be cancelled, so the user waits until the second task dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setTitle(getString(R.string.text_please_wait));
		progressDialog.setMessage(getString(R.string.text_saving_image));
		progressDialog.show();
		String savingPath = StoragePaths.eraseDir;
		File savingDirFile = new File(savingPath);
		savingDirFile.mkdirs();
		// From the main screen, both files share this value in their names. With a stem of 12345,
		// they become eraseDir/12345 plus eraseSuffix plus ".png" and originalDir/12345 plus
		// originalSuffix plus ".png". EditGalleryActivity pairs them by this shared stem.
		long currentMillis = System.currentTimeMillis();

		if (fromMainScreen) {
			// saved creation
			savedPath = savingPath + File.separator + currentMillis
					+ StoragePaths.eraseSuffix + ".png";
		} else {
			savedPath = imagePath;
		}

		// save original image
		String originalSavingPath = StoragePaths.originalDir;
		File originalSavingDirFile = new File(originalSavingPath);
		originalSavingDirFile.mkdirs();
		if (fromMainScreen) {
			savedOriginalPath = originalSavingPath + File.separator
					+ currentMillis + StoragePaths.originalSuffix + ".png";
		} else {
			savedOriginalPath = originalPath;
		}

		// Both tasks recycle the bitmap they are given once it is written.
		SaveTask savingEditedTask = new SaveTask(eraseView.getErasedBitmap(),
				savedPath);

		SaveTask savingOriginalTask = new SaveTask(
				eraseView.getOriginalBitmap(), savedOriginalPath);

		runSaveTask(savingEditedTask);
		runSaveTask(savingOriginalTask);
	}

	/**
	 * Invoke when user clicked on automode
	 * 
	 * @param id
	 */
	private void showAutoMode(int id) {

		// Auto mode hides the brush controls but keeps undo, redo and save.
		eraseView.setZoom(false);
		eraseView.setAutoMode(true);

		eraserButton.setVisibility(View.INVISIBLE);
		adderButton.setVisibility(View.INVISIBLE);
		brushSizeBar.setVisibility(View.INVISIBLE);
		undoButton.setVisibility(View.VISIBLE);
		redoButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);

		highlightTab(id);
	}

	private void showManualMode(int id) {

		// Manual mode shows the eraser, adder, brush size, undo, redo and save controls.
		eraseView.setZoom(false);
		eraseView.setAutoMode(false);

		eraserButton.setVisibility(View.VISIBLE);
		adderButton.setVisibility(View.VISIBLE);
		brushSizeBar.setVisibility(View.VISIBLE);
		highlightTab(id);
		undoButton.setVisibility(View.VISIBLE);
		redoButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		eraseView.invalidate();
	}

	/**
	 * This custom method just help to highlight the mode icons, so that user
	 * will understand that which mode is active
	 * 
	 * @param id
	 */
	private void highlightTab(int id) {

		// Marks the tab for id as selected and resets the other two tabs. Any other id changes
		// nothing.
		switch (id) {
		case R.id.buttonAuto:
			ImageView autoTabButton = (ImageView) findViewById(id);
			autoTabButton.setImageResource(R.drawable.tab_auto_selected);
			ImageView manualTabButton = (ImageView) findViewById(R.id.buttonManual);
			manualTabButton.setImageResource(R.drawable.tab_manual_normal);
			ImageView zoomTabButton = (ImageView) findViewById(R.id.buttonZoom);
			zoomTabButton.setImageResource(R.drawable.tab_zoom_normal);
			break;
		case R.id.buttonManual:
			autoTabButton = (ImageView) findViewById(R.id.buttonAuto);
			autoTabButton.setImageResource(R.drawable.tab_auto_normal);
			manualTabButton = (ImageView) findViewById(id);
			manualTabButton.setImageResource(R.drawable.tab_manual_selected);
			zoomTabButton = (ImageView) findViewById(R.id.buttonZoom);
			zoomTabButton.setImageResource(R.drawable.tab_zoom_normal);
			break;
		case R.id.buttonZoom:
			autoTabButton = (ImageView) findViewById(R.id.buttonAuto);
			autoTabButton.setImageResource(R.drawable.tab_auto_normal);
			zoomTabButton = (ImageView) findViewById(id);
			zoomTabButton.setImageResource(R.drawable.tab_zoom_selected);
			manualTabButton = (ImageView) findViewById(R.id.buttonManual);
			manualTabButton.setImageResource(R.drawable.tab_manual_normal);
			break;
		}
	}

	/**
	 * once loading completed in background, This method will be called
	 */
	@Override
	public void onFinished() {
		// Dismisses the loading dialog that onCreate showed.
		progressDialog.dismiss();
		try {
			if (sourcePath != null) {
				try {
					// Decoded for the current width and height of EraseView.
					editedBitmap = BitmapLoader.loadBitmap(this,
							eraseView.getWidth(), eraseView.getHeight(), true,
							null, sourcePath);
					// When editing a saved creation, the paired original is loaded. Otherwise
					// sourcePath is decoded a second time, so both bitmaps start from the same
					// image.
					if (originalPath != null && !fromMainScreen) {

						originalBitmap = BitmapLoader.loadBitmap(this,
								eraseView.getWidth(), eraseView.getHeight(),
								true, null, originalPath);
					} else {

						// try to load from edited Image, in case goes wrong
						// from
						// previous screen, so that not crash here.
						originalBitmap = BitmapLoader.loadBitmap(this,
								eraseView.getWidth(), eraseView.getHeight(),
								true, null, sourcePath);
					}
				} catch (OutOfMemoryError e) {
					// After an out-of-memory error, the toast is shown and execution still reaches
					// setBitmaps below, with editedBitmap null.
					if (editedBitmap != null) {
						editedBitmap.recycle();
						editedBitmap = null;
						System.gc();
					}
					Toast.makeText(this,
							getString(R.string.loading_fail_message),
							Toast.LENGTH_SHORT).show();
				}
				// Every load starts in erase mode with zoom off.
				eraseView.setZoom(false);

				eraseView.setAdderMode(false);
				eraseView.setBitmaps(editedBitmap, originalBitmap);
			} else {
				Toast.makeText(this,
						getString(R.string.loading_fail_message),
						Toast.LENGTH_SHORT).show();
			}
		} catch (OutOfMemoryError e) {
			if (editedBitmap != null) {
				editedBitmap.recycle();
				editedBitmap = null;
				System.gc();
			}
			Toast.makeText(this, getString(R.string.loading_fail_message),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Once user clicked on Adder button
	 * 
	 * @param view
	 */
	public void onAdderClick(View view) {
		// Switches EraseView to adder mode and swaps the eraser and adder button images to match.
		eraserButton.setImageResource(R.drawable.btn_erase_normal);
		adderButton.setImageResource(R.drawable.btn_adder_selected);

		eraseView.setZoom(false);
		eraseView.setAdderMode(true);
	}

	public void onBackPressed() {
		if (AdHelper.isInterstitialReady(getApplication())) {
			AdHelper.showInterstitial();
		}
		super.onBackPressed();
	}

	public void onClickClose(View v) {
		findViewById(R.id.layout_instruction).setVisibility(View.GONE);
	}

	/**
	 * create everything
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_erase);
		ActivityHelper.onCreate(this);
		eraseView = (EraseView) findViewById(R.id.eraseView);
		eraseView.setLoadListener(this);
		undoButton = (ImageView) findViewById(R.id.btnUndo);
		redoButton = (ImageView) findViewById(R.id.btnRedo);
		saveButton = (ImageView) findViewById(R.id.btnSave);
		adderButton = (ImageView) findViewById(R.id.imgViewAdder);
		eraserButton = (ImageView) findViewById(R.id.imgViewEraser);
		brushSizeBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
		// The progress is set while the default maximum is still in place, so 10 stays at 10. The
		// listener is attached later, so this first value doesn't reach EraseView through it.
		brushSizeBar.setProgress(10);
		brushSizeBar.setMax(50);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			brushSizeBar.setThumbOffset(0);
		} else {
			brushSizeBar.setThumbOffset(3);
		}
		brushSizeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Brush size is at least 5, then twice the progress: a progress of 10
						// gives 20, and 50 gives 100.
						if (progress < 6)
							eraseView.setBrushSize(5);
						else
							eraseView.setBrushSize(progress * 2);
					}
				});
		// Recycles bitmaps left from an earlier load. On a new instance, both are still null.
		if (editedBitmap != null) {
			editedBitmap.recycle();
			editedBitmap = null;
			System.gc();
		}
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
			System.gc();
		}

		Intent intent = getIntent();

		// Stays open until onFinished dismisses it.
		progressDialog = new ProgressDialog(EraseActivity.this);
		progressDialog.setMessage(getString(R.string.loading_image));
		progressDialog.show();
		if (intent != null && intent.hasExtra("imgpath")) {
			sourcePath = intent.getStringExtra("imgpath");
			fromMainScreen = intent.getBooleanExtra("EXTRA_FROM_MAIN_SCREEN",
					false);
			// Only when editing an existing file is the original's path derived, and the name must
			// contain a dot or substring throws. "12345" plus eraseSuffix plus ".png" maps to
			// originalDir/12345 plus originalSuffix plus ".png".
			String path = intent.getStringExtra("imgpath");
			if (path != null && !fromMainScreen) {
				imagePath = path;
				String fileName = new File(path).getName();
				fileName = fileName.substring(0, fileName.lastIndexOf("."))
						.replace(StoragePaths.eraseSuffix, "");
				this.originalPath = StoragePaths.originalDir
						+ File.separatorChar + fileName
						+ StoragePaths.originalSuffix + ".png";
			}
		}
		// Manual mode only when "mode" is "edit". In every other case the screen opens in auto
		// mode.
		if (intent != null && intent.hasExtra("mode")
				&& intent.getStringExtra("mode").equals("edit")) {
			showManualMode(R.id.buttonManual);
		} else {
			showAutoMode(R.id.buttonAuto);
		}
		if (AdHelper.isInterstitialReady(getApplication())) {
			AdHelper.showInterstitial();
		}

	}

	/**
	 * Once user clicked on Erase button
	 * 
	 * @param view
	 */
	public void onDeleteClick(View view) {
		// Turns adder mode off so strokes erase, and swaps the button images to match.
		eraserButton.setImageResource(R.drawable.btn_erase_selected);
		adderButton.setImageResource(R.drawable.btn_adder_normal);
		eraseView.setZoom(false);
		eraseView.setAdderMode(false);
	}

	@Override
	protected void onDestroy() {

		// Frees both decoded bitmaps, then lets EraseView release whatever it holds.
		if (editedBitmap != null) {
			editedBitmap.recycle();
			editedBitmap = null;
			System.gc();
		}

		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}

		if (eraseView != null) {
			eraseView.release();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Paired with the ActivityHelper.onCreate call in onCreate.
		ActivityHelper.onPause(this);
		super.onPause();
	}

	/**
	 * Once user clicked on Redo button
	 * 
	 * @param view
	 */
	public void onRedoClick(View view) {
		eraseView.redo();
	}

	/**
	 * Once user clicked on Save Button
	 */
	public void onSaveClick(View view) {
		saveImages();
	}

	/**
	 * Once Mode changes
	 * 
	 * @param view
	 */
	public void onToggledClick(View view) {
		// Chooses the mode from the id of the tab that was tapped. Any other id does nothing.
		int id = view.getId();
		switch (id) {
		case R.id.buttonAuto:
			showAutoMode(id);
			break;
		case R.id.buttonManual:
			showManualMode(id);
			break;
		case R.id.buttonZoom:
			showZoomMode(id);
			break;
		}

	}

	/**
	 * Once user clicked on Undo button
	 * 
	 * @param view
	 */
	public void onUndoClick(View view) {
		eraseView.undo();
	}
}
