package com.beldara.removebackgroundauto.collage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;

import com.beldara.removebackgroundauto.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Loads a background image (an image-loader uri such as "file://…") at about the screen size off
 * the UI thread and hands it to the listener's onBitmapChosen, null when it could not be loaded.
 * With showProgress a "please wait" dialog is shown while it loads.
 */
public class TextureLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private final Activity activity;
	private final String uri;
	private final CollageSelectionListener listener;
	private final boolean showProgress;
	private ProgressDialog progressDialog;

	public TextureLoadTask(Activity activity, String uri, CollageSelectionListener listener, boolean showProgress) {
		this.activity = activity;
		this.uri = uri;
		this.listener = listener;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.text_please_wait));
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Point size = new Point();
		// The screen size is the target the loader decodes toward.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		try {
			return ImageLoader.getInstance().loadImageSync(uri, new ImageSize(size.x, size.y));
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Dismissed even when the activity is finishing, so the dialog does not outlive it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A finishing activity gets no callback, so the listener never works on a closing screen.
		if (!activity.isFinishing()) {
			listener.onBitmapChosen(bitmap);
		}
	}
}
