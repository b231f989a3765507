package com.beldara.removebackgroundauto.collage;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * The second image loader, set up by ApplicationController with its own configuration and disk
 * cache. The editors use it to load picked sticker files synchronously, off the main thread.
 */
public class CollageBitmapCache extends ImageLoader {

	/**
	 * volatile, so the double-checked lock below never gives another thread a half-built instance.
	 */
	private static volatile CollageBitmapCache instance;

	public static CollageBitmapCache getInstance() {
		if (instance == null) {
			synchronized (CollageBitmapCache.class) {
				if (instance == null) {
					instance = new CollageBitmapCache();
				}
			}
		}
		return instance;
	}

	/** Decodes the file at this path with the loader's default options, on the calling thread. */
	public Bitmap loadBitmap(String path) {
		return loadImageSync(ImageDownloader.Scheme.FILE.wrap(path));
	}
}
