package com.beldara.removebackgroundauto.imaging;

import android.graphics.Bitmap;

/**
 * Resizes a bitmap to a target box.
 */
public class BitmapScaler {

    public enum ScaleMode {
        /**
         * The whole bitmap fits inside the box, keeping its aspect ratio; one side matches the
         * box.
         */
        FIT
    }

    /**
     * Returns a new bitmap, or the same one when it already has the fitted size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        // Takes the smaller of the two ratios. For 2000x1000 into 1000x1000 that is 0.5, giving
        // 1000x500.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least 1 pixel, since createScaledBitmap rejects zero sizes.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
