package com.beldara.removebackgroundauto;

import android.app.Application;

import com.a.a.a.a.b.b;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;
import com.beldara.removebackgroundauto.collage.CollageBitmapCache;

import java.io.File;

/*
 * This class is responsible to manage all global function and application start,
 * Basically we can make load things here,It has life time of application 
 */
public class ApplicationController extends Application {

	public static final String TAG = ApplicationController.class.getSimpleName();
	private static ApplicationController instance = null;

	/**
	 * Sets up two loaders with the same memory cache, limits and default display options,
	 * differing only in that the second also writes to a disk cache under its own directory.
	 */
	public void initImageLoaders() {
		e.a(getApplicationContext(),
				"UniversalImageLoader/Cache");

		c_2 defaultOptions = new c_2.a_2().a(R.drawable.loading_white)
				.a().b().a(d.EXACTLY).c();

		e_2 config = new e_2.a_2(
				getApplicationContext()).a(5).b(4).a()
				.a(new com.a.a.a.b.a.d())
				.a(new com.a.a.a.b.a.b(10 * 1024 * 1024))
				.a(new b()).a(defaultOptions).b();
		d_2.b().a(config);

		File cacheDir1 = e.a(getApplicationContext(),
				 "/examplestudio/stickers/cache");

		e_2 config1 = new e_2.a_2(
				getApplicationContext())
				.b(4)
				.a(5)
				.a()
				.a(new com.a.a.a.b.a.d())

				.a(new com.a.a.a.b.a.b(10 * 1024 * 1024))

				.a(new com.a.a.a.a.a.b(cacheDir1))
				.a(new b()).a(defaultOptions)
				.b();
		CollageBitmapCache.getInstance().a(config1);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Loads AsyncTask early on the main thread, so its static parts belong to that thread
			// before any task is created elsewhere; a failure here is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		// Set before the loaders start, so the instance is in place for anything that runs during
		// their setup.
		instance = this;
		initImageLoaders();

	}

}
