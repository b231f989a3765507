/*
 * Sets up two image-loader configurations once, when the application starts, and both use the same
 * display options. One goes to the global ImageLoader and the other to CollageBitmapCache, which
 * also gets an unlimited disk cache in its own cache directory. onCreate stores the running
 * instance and then calls initImageLoaders, so both loaders are ready before any activity is
 * created.
 */
package com.beldara.removebackgroundauto;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.beldara.removebackgroundauto.collage.CollageBitmapCache;

import java.io.File;

/*
 * This class is responsible to manage all global function and application start,
 * Basically we can make load things here,It has life time of application 
 */
public class ApplicationController extends Application {

	public static final String TAG = ApplicationController.class.getSimpleName();
	private static ApplicationController instance = null;

	public void initImageLoaders() {
		StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"UniversalImageLoader/Cache");

		// Every image shows the loading drawable until it arrives, is cached in memory and on
		// disk, and is scaled exactly to its target size.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_white)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(5).threadPriority(4).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);

		// The collage configuration keeps its files here on disk with no size limit, named by MD5,
		// and keeps the other settings of the global configuration.
		File stickerCacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				 "/examplestudio/stickers/cache");

		ImageLoaderConfiguration collageConfig = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(4)
				.threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())

				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))

				.diskCache(new UnlimitedDiskCache(stickerCacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(defaultOptions)
				.build();
		CollageBitmapCache.getInstance().init(collageConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Class.forName initialises AsyncTask's static state on the thread that runs onCreate,
		// which is the main thread. Any failure is ignored.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		instance = this;
		initImageLoaders();

	}

}
