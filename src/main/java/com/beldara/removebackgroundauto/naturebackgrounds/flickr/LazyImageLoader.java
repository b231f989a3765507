package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.beldara.removebackgroundauto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails off the UI thread, keeping them in memory and in ImageCacheDir's folder; a
 * placeholder is shown until the thumbnail arrives. A recycled ImageView shows only the URL it
 * was last given.
 */
public class LazyImageLoader {
    /**
     * The target thumbnail side in pixels. Halving stops before either side would fall below it.
     */
    private static final int REQUIRED_SIZE = 150;
    // at most an eighth of the heap, least recently used thumbnails dropped first
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sized in bytes to match the byte budget above. For example, a 150x150 ARGB_8888
            // bitmap counts 90,000.
            return value.getByteCount();
        }
    };
    /**
     * Holds the last URL asked of each view. Weak keys let views the list drops be collected.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ImageCacheDir cacheDir;
    // shared by all loaders, so a new search's adapter adds no threads
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Results are posted to the main thread, the only place views are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LazyImageLoader(Context context) {
        this.cacheDir = new ImageCacheDir(context);
    }

    public void displayImage(final String url, final ImageView imageView) {
        // Recorded first, so a late result for an earlier URL is discarded on arrival.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder replaces a recycled view's old picture while loading.
        imageView.setImageResource(R.drawable.photo_placeholder);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. keep may return an earlier bitmap for the same URL
                // instead of this one.
                final Bitmap loaded = keep(url, getBitmap(url));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may have been recycled for another URL meanwhile
                        if (loaded != null && url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /** The first bitmap kept for a URL wins, so two loads of one URL show the same bitmap. */
    private Bitmap keep(String url, Bitmap bitmap) {
        // Locks the cache so the get and put happen as one step. LruCache makes each call atomic,
        // but not the pair.
        synchronized (memoryCache) {
            Bitmap kept = memoryCache.get(url);
            if (kept == null && bitmap != null) {
                memoryCache.put(url, bitmap);
                kept = bitmap;
            }
            return kept;
        }
    }

    private Bitmap getBitmap(String url) {
        // Checks the disk cache first. Only a missing or undecodable file leads to a download.
        File file = cacheDir.getFile(url);
        Bitmap bitmap = decodeFile(file);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 30 s each to connect and to read. A timeout ends in the catch below.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream is = connection.getInputStream();
            // The download is written straight to the cache file, then decoded from it.
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.close();
            is.close();
            return decodeFile(file);
        } catch (Exception e) {
            // Removes a partly written file, so a later call downloads again rather than decoding
            // a fragment.
            file.delete();
            return null;
        }
    }

    /** Decodes the file scaled down by a power of two to about REQUIRED_SIZE; null if unreadable. */
    private Bitmap decodeFile(File file) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A failed bounds read leaves outWidth at 0, so scale stays 1.
        decode(file, bounds);
        int scale = 1;
        // For 1000x800: 500x400 and 250x200 stay at least 150 on both sides, but 125x100 would
        // not, so scale ends at 4.
        while (bounds.outWidth / scale / 2 >= REQUIRED_SIZE && bounds.outHeight / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return decode(file, options);
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any read or decode failure counts as no bitmap.
            return null;
        }
    }
}
