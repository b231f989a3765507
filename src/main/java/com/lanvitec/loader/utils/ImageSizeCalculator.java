/*
 * Works out how much to shrink a decoded bitmap: whole-number sample sizes for the decoder, a
 * float scale for resizing after decoding, and a target size taken from a view. The largest
 * allowed bitmap side is read once from the OpenGL texture limit when the class loads, and is
 * raised to at least 2048. Every sample size is then pushed up until the subsampled image fits
 * inside that limit. FIT_INSIDE needs the whole image to fit the target, while CROP needs only one
 * side to fit, so the other side may overflow.
 */
package com.lanvitec.loader.utils;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeCalculator {
    /**
     * Square limit set once in the static block and read by adjustSampleSize and getMaxSampleSize.
     */
    private static ImageSize maxBitmapSize;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The 2048 floor applies when the query returns 0 or a smaller value, for example when
        // there is no current GL context.
        int max = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(max, max);
    }

    public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();

        int scale = 1;
        switch (scaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    // Halving first keeps the result no larger than needed: a 4000x3000 source
                    // into 500x500 has halves of 2000x1500, which need scale 4, so sample 4 gives
                    // 1000x750, still at least the target.
                    while (halfWidth / scale > targetWidth || halfHeight / scale > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    // This is integer division, so a target larger than the source gives 0, which
                    // the clamp below lifts to 1.
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;

            case CROP:
                if (powerOf2Scale) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    // Stops as soon as either side would drop to the target, so the cropped side
                    // stays at least as large as the target.
                    while (halfWidth / scale > targetWidth && halfHeight / scale > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
        }

        // Makes sure the decoder gets a valid sample size before the texture-limit check.
        if (scale < 1) scale = 1;
        scale = adjustSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);
        return scale;
    }

    private static int adjustSampleSize(int srcWidth, int srcHeight, int sampleSize, boolean powerOf2Scale) {
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();
        // Without power-of-two scaling the size steps by 1 and stops at the first one that fits; a
        // 5000-wide source with a 2048 limit goes 1, 2, 3 and returns 3.
        while (srcWidth / sampleSize > maxWidth || srcHeight / sampleSize > maxHeight) {
            if (powerOf2Scale) {
                sampleSize *= 2;
            } else {
                sampleSize += 1;
            }
        }
        return sampleSize;
    }

    public static int getMaxSampleSize(ImageSize imageSize) {
        int srcWidth = imageSize.getWidth();
        int srcHeight = imageSize.getHeight();
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();

        // Ceiling division: 5000 over 2048 gives 3, the smallest sample that makes that side fit.
        int widthRatio = (int) Math.ceil((float) srcWidth / maxWidth);
        int heightRatio = (int) Math.ceil((float) srcHeight / maxHeight);
        return Math.max(widthRatio, heightRatio);
    }

    public static float computeScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();

        float scale = (float) srcWidth / targetWidth;
        float heightScale = (float) srcHeight / targetHeight;
        // FIT_INSIDE keeps the side with the larger ratio and CROP keeps the smaller, and the
        // other target side is recomputed from the source aspect. For 1000x500 into 200x200 with
        // FIT_INSIDE, the ratios are 5 and 2.5, so the height becomes 100 and the result is
        // 200/1000 = 0.2.
        if ((scaleType == ViewScaleType.FIT_INSIDE && scale >= heightScale) || (scaleType == ViewScaleType.CROP && scale < heightScale)) {
            targetHeight = (int) (srcHeight / scale);
        } else {
            targetWidth = (int) (srcWidth / heightScale);
        }

        // Scales down only when both computed sides differ from the source, and without
        // power-of-two scaling both must also be smaller; otherwise the scale is 1.
        if ((!powerOf2Scale && targetWidth < srcWidth && targetHeight < srcHeight)
                || (powerOf2Scale && targetWidth != srcWidth && targetHeight != srcHeight)) {
            scale = (float) targetWidth / srcWidth;
        } else {
            scale = 1;
        }
        return scale;
    }

    public static ImageSize resolveTargetSize(ImageAware imageAware, ImageSize defaultTargetSize) {
        // A view size of zero or less, such as from a view not yet measured, falls back to the
        // default, side by side.
        int targetWidth = imageAware.getWidth();
        if (targetWidth <= 0) targetWidth = defaultTargetSize.getWidth();
        int targetHeight = imageAware.getHeight();
        if (targetHeight <= 0) targetHeight = defaultTargetSize.getHeight();
        return new ImageSize(targetWidth, targetHeight);
    }

}
