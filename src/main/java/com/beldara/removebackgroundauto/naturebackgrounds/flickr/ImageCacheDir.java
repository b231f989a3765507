package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Picks and creates the cache directory; external "LazyList" when storage is mounted, otherwise
 * the app cache dir.
 */
public class ImageCacheDir {
    private File cacheDir;

    public ImageCacheDir(Context context) {
        // Prefer external storage when it is mounted, else the app cache
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            this.cacheDir = context.getCacheDir();
        }
        // mkdirs result is ignored, so the directory may still be missing.
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }

    /**
     * The cached copy of a URL, named by the URL's hash code; it may not exist yet.
     */
    public File getFile(String url) {
        return new File(this.cacheDir, String.valueOf(url.hashCode()));
    }
}
