/*
 * Decodes image files into memory-bounded bitmaps and turns them upright by their EXIF
 * orientation. loadBitmap resolves a path, reads the bounds only, picks a power-of-two sample size
 * with calculateSampleSizeWithOrientation and hands the decoded bitmap to rotateByExif.
 * loadBitmapFromPath instead decodes through the content resolver with calculateInSampleSize and
 * rotates with its own matrix. scaleToFit and rotateByExif recycle the bitmap passed in, so
 * callers must use only the returned one.
 */
package com.beldara.removebackgroundauto.imaging;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.lanvitec.loader.utils.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Takes the smaller of the height and width ratios, so the decoded image stays near or above
     * the requested size on one side. For EXIF rotations of 90 or 270 degrees, height is measured
     * against reqWidth and width against reqHeight, since the axes swap once the image is rotated.
     */
    public static int calculateSampleSizeWithOrientation(BitmapFactory.Options options, int reqWidth, int reqHeight, int orientation) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // for images rotated by 90 or 270 degrees the requested bounds are swapped
        if ((height > reqWidth || width > reqHeight) && (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_90)) {
            int heightRatio = Math.round(((float) height) / ((float) reqWidth));
            int widthRatio = Math.round(((float) width) / ((float) reqHeight));
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        } else if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        // Rounds down to a power of two: a ratio of 3 becomes 2, 5 to 7 become 4, 12 becomes 8 and
        // 20 becomes 16. Ratios of 0, 1 or 2 stay as they are, and BitmapFactory treats any value
        // below 1 as 1. Example: a 4000×3000 image for 1000×1000 gives ratios 3 and 4, so 3, then
        // 2.
        if (inSampleSize >= 16) {
            inSampleSize = 16;
        } else if (inSampleSize >= 8) {
            inSampleSize = 8;
        } else if (inSampleSize >= 4) {
            inSampleSize = 4;
        } else if (inSampleSize > 2) {
            inSampleSize = 2;
        }
        return inSampleSize;
    }

    /**
     * Resolves a file path through the _data column for content URIs, and returns null when none
     * is found; the bounds pass only fills outWidth/outHeight.
     */
    public static Bitmap loadBitmap(Context context, int targetWidth, int targetHeight, boolean isURI, Uri srcImageFile, String absolutePath) {
        if (absolutePath == null) {
            if (isURI) {
                String[] filePathColumn = new String[]{"_data"};
                Cursor cursor = context.getContentResolver().query(srcImageFile, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    absolutePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                absolutePath = srcImageFile.getPath();
            }
            // Null when a content URI has no _data row or a file URI has no path.
            if (absolutePath == null) {
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absolutePath, options);

        // Stays 0 when EXIF can't be read, which matches neither rotated case, so the unswapped
        // branch is used.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(absolutePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
        }
        options.inSampleSize = calculateSampleSizeWithOrientation(options, targetWidth, targetHeight, orientation);
        options.inJustDecodeBounds = false;
        // A failed decode (null) also comes back as null, because rotateByExif returns its input
        // when rotation is not needed or fails.
        return rotateByExif(BitmapFactory.decodeFile(absolutePath, options), absolutePath);
    }

    /**
     * Starts from the ratio of the shorter side to its requested size, and the loop below may
     * raise it further. Example: 4000×3000 for 1000×1000 gives round(3000/1000) = 3; 12,000,000 /
     * 9 ≈ 1,333,333 is within 2,000,000, so 3 is kept. Unlike calculateSampleSizeWithOrientation,
     * the result is not rounded to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round(((float) height) / ((float) reqHeight));
            } else {
                inSampleSize = Math.round(((float) width) / ((float) reqWidth));
            }
            float area = (float) (width * height);
            float reqArea = (float) ((reqWidth * reqHeight) * 2);
            // keep the decoded pixel count below twice the requested area
            while (area / ((float) (inSampleSize * inSampleSize)) > reqArea) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null when the file is missing or the decode runs out of memory. In the out-of-memory
     * case, the bitmap decoded so far is recycled first. EXIF read failures just leave the
     * rotation at 0.
     */
    public static Bitmap loadBitmapFromPath(Context context, String path, int reqWidth, int reqHeight) {
        int rotation = 0;
        Uri uri = toUri(path);
        Matrix matrix = new Matrix();
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (Exception e) {
        }
        matrix.postRotate(rotation);
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Multiplying by 1.5 and truncating decodes smaller than calculateInSampleSize asks: 3
            // becomes 4, 2 becomes 3, and 1 stays 1.
            options.inSampleSize = (int) (options.inSampleSize * 1.5f);
            // the bounds pass consumed the stream, so close it and open it again for the real decode
            StreamUtils.closeQuietly(stream);
            stream = context.getContentResolver().openInputStream(uri);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (rotation != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("retro", "file " + path + " not found");
            return null;
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
            return null;
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }

    /**
     * Scales src uniformly to fit inside the output size, centred on a new ARGB_8888 bitmap whose
     * uncovered borders stay transparent. Example: 200×100 into 100×100 draws at 100×50, with 25px
     * above and below. src is recycled here.
     */
    public static Bitmap scaleToFit(Bitmap src, int outputWidth, int outputHeight) {
        RectF srcRect = new RectF(0.0f, 0.0f, (float) src.getWidth(), (float) src.getHeight());
        RectF dstRect = new RectF(0.0f, 0.0f, (float) outputWidth, (float) outputHeight);
        Matrix m = new Matrix();
        m.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        Bitmap newBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        new Canvas(newBitmap).drawBitmap(src, m, null);
        if (src != null) {
            src.recycle();
        }
        return newBitmap;
    }

    /**
     * Only the 90, 180 and 270 degree EXIF orientations rotate. Other orientations, including
     * mirrored ones, return the input untouched, as does any failure while reading EXIF or
     * rotating. When it does rotate, the input is recycled and the rotated copy is returned.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String file) {
        Bitmap result = bitmap;
        try {
            int orientation = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            float degrees = 0.0f;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90.0f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180.0f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270.0f;
            }
            if (degrees != 0.0f) {
                matrix.postRotate(degrees);
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Always treats the string as a file path.
     */
    private static Uri toUri(String uriOrFile) {
        return Uri.fromFile(new File(uriOrFile));
    }
}
