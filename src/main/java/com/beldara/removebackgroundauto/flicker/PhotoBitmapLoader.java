package com.beldara.removebackgroundauto.flicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldara.removebackgroundauto.imaging.BitmapLoader;
import com.beldara.removebackgroundauto.imaging.BitmapScaler;

/**
 * Decodes a photo file for pasting, no larger than needed for a box (usually the screen). The
 * context is taken for callers' convenience and not needed for file paths.
 */
public class PhotoBitmapLoader {
    private final int width;
    private final int height;

    public PhotoBitmapLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Decodes with a power-of-two sample size that keeps the image at least as large as the box,
     * turns it by its EXIF orientation, and with fitToBox shrinks whatever is still larger than
     * the box to fit inside it. Returns null when the file does not decode or memory runs out.
     */
    public Bitmap loadBitmap(String path, boolean fitToBox) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads the bounds only, with no pixels allocated.
        BitmapFactory.decodeFile(path, options);
        // The file is missing or is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the next halving still covers the box. For 4000x3000 into
        // 1000x700: 2000x1500 and 1000x750 both pass, 500x375 fails, so the sample is 4.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            // Rotated before fitting, so the box check sees the turned sides.
            bitmap = BitmapLoader.rotateByExif(bitmap, path);
            if (fitToBox && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                bitmap = BitmapScaler.scaleBitmap(bitmap, width, height, BitmapScaler.ScaleMode.FIT);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Requests a collection before returning null.
            System.gc();
            return null;
        }
    }
}
