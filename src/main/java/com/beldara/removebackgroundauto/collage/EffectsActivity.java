/*
 * Shows an image read from the "inputpath" extra and lets the user tint it with a row of effect
 * buttons. When Done is tapped, it writes the shown bitmap as a JPEG to the "savepath" extra.
 * onCreate loads a bitmap at about half the screen size, hands it to the EffectsView and builds
 * the button row. Each button starts an ApplyEffectTask, which filters sourceBitmap off the UI
 * thread and puts the result back on the view. sourceBitmap is assigned only in onCreate, so every
 * effect starts from the unfiltered image and replaces the last one rather than stacking on it.
 */
package com.beldara.removebackgroundauto.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obviro.adclient.AdHelper;
import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.imaging.BitmapLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EffectsActivity extends Activity implements View.OnClickListener {

	private Bitmap sourceBitmap;
	private EffectsView effectsView;
	private Point screenSize;
	private RelativeLayout categoryLayout;
	private LinearLayout categoryContainer;
	/**
	 * Created at the end of onCreate, before any tap can start a task, and then shared by every
	 * ApplyEffectTask, which shows it in onPreExecute and dismisses it in showResult.
	 */
	ProgressDialog progressDialog = null;
	private String inputPath;
	private String savePath;

	private static File outputDir;

	/**
	 * Tries Display.getSize first; on runtimes where that method does not exist, the
	 * NoSuchMethodError falls back to the older getWidth and getHeight pair.
	 */
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getScreenSize(Display display) {
		Point outSize = new Point();
		try {
			display.getSize(outSize);
		} catch (NoSuchMethodError e) {
			outSize.x = display.getWidth();
			outSize.y = display.getHeight();
		}
		return outSize;
	}

	/**
	 * Inflates one item per entry of CollageResources.effectIcons, with the label from effectNames
	 * at the same index, so effectNames needs at least as many entries. The click handler maps
	 * each icon drawable to an effect code from 1 to 5 for ApplyEffectTask, and icons without a
	 * mapping only show a toast.
	 */
	private void buildEffectList() {
		categoryLayout.setVisibility(View.VISIBLE);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < CollageResources.effectIcons.length; i++) {
			RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(
					R.layout.layout_effect_item, null);
			rl.setId(i + 1000);
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each item's id is its index plus 1000, so the index can be read back here;
					// for example the third item gets id 1002 and reads effectIcons[2].
					int index = v.getId() - 1000;
					switch (CollageResources.effectIcons[index]) {
					case R.drawable.selector_effect_sepia:
						new ApplyEffectTask().execute(1);
						break;
					case R.drawable.selector_effect_blackwhite:
						new ApplyEffectTask().execute(2);
						break;
					case R.drawable.selector_effect_blue:
						new ApplyEffectTask().execute(3);
						break;
					case R.drawable.selector_effect_green:
						new ApplyEffectTask().execute(4);
						break;
					case R.drawable.selector_effect_red:
						new ApplyEffectTask().execute(5);
						break;
					default:
						Toast.makeText(getBaseContext(),
								getString(R.string.text_effect_not_available),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			TextView textView = (TextView) rl
					.findViewById(R.id.textView_cat_name);
			textView.setText(CollageResources.effectNames[i]);
			ImageView imageView = (ImageView) rl
					.findViewById(R.id.imageViewCategoryIcon);
			imageView.setImageResource(CollageResources.effectIcons[i]);
			categoryContainer.addView(rl);
		}
	}

	/**
	 * Compresses at JPEG quality 100 into a stream opened through the content resolver and returns
	 * what compress returned. An IOException or a null stream leaves the result false. The stream
	 * is closed in finally, and any error from close is ignored.
	 */
	private boolean saveBitmap(Bitmap bitmap) {
		boolean saved = false;
		Uri savedImageURI = Uri.fromFile(new File(savePath));
		OutputStream outputFileStream = null;
		if(savedImageURI!=null){
		try {
			outputFileStream = getContentResolver().openOutputStream(savedImageURI);
		if (outputFileStream != null) {
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputFileStream);
		}
		}catch(IOException e){
		}
		finally {
			try {
				outputFileStream.close();
			} catch (Exception e) {
			}
		}
}
		return saved;
		}
		
		
		

	@Override
	public void onBackPressed() {
		if(AdHelper.isInterstitialReady(getApplication())){
		AdHelper.showInterstitial();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButtonActivityEffectsDone:
			// Saving runs on the UI thread before the result is set and the activity closes; an
			// image that could not be written cancels.
			setResult(saveBitmap(effectsView.getBitmap()) ? RESULT_OK : RESULT_CANCELED);
			if(AdHelper.isInterstitialReady(getApplication())){
			AdHelper.showInterstitial();
			}
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_effects);
		// Both the effects folder and the cache folder are created on each start if they do not
		// exist yet.
		outputDir = new File(CollageResources.effectsFolder);
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		File cacheDir = new File(CollageResources.cacheFolder);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// With no extras, both paths stay null. A bundle without "inputpath" sets RESULT_CANCELED
		// and calls finish.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			inputPath = extras.getString("inputpath");
			savePath = extras.getString("savepath");

			if (inputPath == null) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		effectsView = (EffectsView) findViewById(R.id.sticker);
		categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
		categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
		screenSize = getScreenSize(((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		// Asks for a bitmap sized to half the screen in each dimension, for example 540 by 960 on
		// a 1080 by 1920 display.
		sourceBitmap = BitmapLoader
				.loadBitmapFromPath(getBaseContext(), inputPath,
						screenSize.x / 2, screenSize.y / 2);
		effectsView.setBitmap(sourceBitmap);
		effectsView.invalidate();
		buildEffectList();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.text_please_wait));
		progressDialog.setMessage(getString(R.string.text_applying_effect));
		
		if(AdHelper.isInterstitialReady(getApplication())){
		AdHelper.showInterstitial();
		}
	}

	/**
	 * Runs one filter per execute call: onPreExecute shows the shared dialog, doInBackground
	 * filters on a worker thread, and onPostExecute hands the result to showResult on the UI
	 * thread. Taps made while a task runs start further tasks that share the same dialog.
	 */
	class ApplyEffectTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showResult(result);
		}

		/**
		 * Codes 1 to 5 select sepia, black-and-white, blue, green and red. Code 0, a null source
		 * or an OutOfMemoryError inside a filter gives null. Any other code returns the source
		 * itself, which shows the unfiltered image again.
		 */
		protected Bitmap applyEffect(Integer... params) {
			Bitmap result = null;
			int op = params[0];
			Bitmap src = sourceBitmap;
			if (src == null)
				return null;
			if (op == 0) {
				return null;
			}
			switch (op) {
			case 1:
				try {
					result = EffectFilters.applySepia(src);
				} catch (OutOfMemoryError error) {
					result = null;
					error.printStackTrace();
				}
				break;
			case 2:
				try {
					result = EffectFilters.applyBlackWhite(src);
				} catch (OutOfMemoryError error) {
					result = null;
					error.printStackTrace();
				}
				break;
			case 3:
				try {
					result = EffectFilters.applyBlue(src);
				} catch (OutOfMemoryError error) {
					result = null;
					error.printStackTrace();
				}
				break;
			case 4:
				try {
					result = EffectFilters.applyGreen(src);
				} catch (OutOfMemoryError error) {
					result = null;
					error.printStackTrace();
				}
				break;
			case 5:
				try {
					result = EffectFilters.applyRed(src);
				} catch (OutOfMemoryError error) {
					result = null;
					error.printStackTrace();
				}
				break;
			default:
				result = src;
				break;
			}
			return result;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return applyEffect(params);
		}

		/**
		 * Dismisses the dialog on every outcome; a null bitmap leaves the view showing what it
		 * already had.
		 */
		protected void showResult(Bitmap bitmap) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (bitmap != null) {
				effectsView.setBitmap(bitmap);
				effectsView.invalidate();
			}
		}
	}
}
