/*
 * Loads bitmaps for ImageViews on a pool of five threads, with a memory cache checked first, and
 * posts the results back through a Handler. displayImage records which path each view should show,
 * then either sets a cached bitmap at once or shows a placeholder and queues a load. A worker
 * first tries the DiskCache file for the path, then decodes the path as a local file, stores the
 * result in the memory cache and posts a DisplayTask. The worker and the display step both compare
 * the view's recorded path, so a view reused for another path keeps its newer image.
 */
package com.beldara.removebackgroundauto.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.beldara.removebackgroundauto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Weak keys let views be garbage-collected while still listed. The map is synchronized because
	 * pool threads read it while displayImage writes it.
	 */
	private Map<ImageView, String> imageViewKeys = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	DiskCache fileCache;
	ExecutorService executor;
	/**
	 * Bound to the Looper of the thread that constructs the loader, so DisplayTasks run there; the
	 * loader must be built on the UI thread for them to touch views.
	 */
	Handler handler = new Handler();

	final int placeholderRes = R.drawable.loader;
	private int width = 0;
	private int height = 0;

	public ImageLoader(Context context, int width, int height) {
		this.width = width;
		this.height = height;
		fileCache = new DiskCache(context);
		executor = Executors.newFixedThreadPool(5);
	}

	public void displayImage(String path, ImageView imageView) {
		// Recorded before the cache check, so any earlier load still running for this view is
		// discarded when it finishes.
		imageViewKeys.put(imageView, path);
		Bitmap bmp = memoryCache.get(path);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
		} else {
			queuePhoto(path, imageView);
			imageView.setImageResource(placeholderRes);

		}
	}

	private void queuePhoto(String path, ImageView imageView) {
		PhotoToLoad photoToLoad = new PhotoToLoad(path, imageView);
		executor.submit(new PhotoLoadTask(photoToLoad));
	}

	/**
	 * Tries two sources in order: the DiskCache file decoded as a small thumbnail, then the path
	 * itself decoded to fit width and height. Any Throwable returns null, and an OutOfMemoryError
	 * also empties the memory cache first.
	 */
	private Bitmap getBitmap(String path) {
		File f = fileCache.getCacheFile(path);
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;

		Bitmap bmp = null;
		try {

			// decode the local file, sampled down to at most 4x to fit the requested size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Example: a 4000 by 3000 image for a 500 by 500 target gives ratios 8 and 6; the
			// larger one, 8, is capped to inSampleSize 4, which decodes at 1000 by 750. Images
			// already within both bounds are decoded at full size.
			if (options.outWidth > width || options.outHeight > height) {
				int widthRatio = options.outWidth / width;
				int heightRatio = options.outHeight / height;
				int max = widthRatio > heightRatio ? widthRatio : heightRatio;

				options.inSampleSize = max > 4 ? 4 : max;
			}
			options.inJustDecodeBounds = false;

			bmp = BitmapFactory.decodeFile(path, options);

		} catch (Throwable ex) {
			ex.printStackTrace();
			if (ex instanceof OutOfMemoryError)
				memoryCache.clear();
			return null;
		}
		return bmp;
	}

	/**
	 * Returns null without logging when the file does not exist.
	 */
	private Bitmap decodeFile(File f) {
		try {

			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// halve the sample size until a side would drop below 70px
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < 70 || height_tmp / 2 < 70)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return b;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	/**
	 * Checks for reuse before decoding, to skip work for a view that has moved on, and again after
	 * decoding, so a stale image is never posted. Any Throwable is logged and ends the task.
	 */
	class PhotoLoadTask implements Runnable {
		PhotoToLoad photoToLoad;

		PhotoLoadTask(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			try {
				if (imageViewReused(photoToLoad))
					return;
				Bitmap bmp = getBitmap(photoToLoad.url);
				memoryCache.put(photoToLoad.url, bmp);
				if (imageViewReused(photoToLoad))
					return;
				DisplayTask displayTask = new DisplayTask(bmp, photoToLoad);
				handler.post(displayTask);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the Handler's thread and checks for reuse one last time; a null bitmap shows the
	 * placeholder instead.
	 */
	class DisplayTask implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public DisplayTask(Bitmap bitmap, PhotoToLoad photoToLoad) {
			this.bitmap = bitmap;
			this.photoToLoad = photoToLoad;
		}

		public void run() {
			if (imageViewReused(photoToLoad))
				return;
			if (bitmap != null) {
				photoToLoad.imageView.setImageBitmap(bitmap);
			} else {
				photoToLoad.imageView.setImageResource(placeholderRes);
			}
		}
	}

	// true when the view has since been bound to another path
	boolean imageViewReused(PhotoToLoad photoToLoad) {
		// A view with no recorded path also counts as reused, so nothing is drawn into it.
		String tag = imageViewKeys.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url))
			return true;
		return false;
	}

}
