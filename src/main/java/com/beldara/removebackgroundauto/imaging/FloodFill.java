/*
 * Clears a connected region of similar colour in a copy of an image, making it transparent.
 * floodFill takes the seed pixel's colour and runs a scanline fill: each polled point grows into a
 * horizontal run, the run is set to 0, and matching pixels directly above and below are queued.
 * isWithinRange decides what counts as similar.
 */
package com.beldara.removebackgroundauto.imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
    public static Bitmap floodFill(Bitmap bitmap, int x, int y, int width, int height) {
        // Drawing at 0,0 onto a new width×height bitmap gives a mutable copy to edit, and the
        // source is left untouched. Any part of the source beyond that size is cut off.
        Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(img);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        int seedColor = img.getPixel(x, y);
        short R = (short) ((seedColor >> 16) & 0xff);
        short G = (short) ((seedColor >> 8) & 0xff);
        short B = (short) ((seedColor >> 0) & 0xff);
        // pixels within 25% of the seed colour on every channel are cleared
        short minRed = (short) ((int) (((double) R) * 0.75d));
        short maxRed = (short) ((int) (((double) R) * 1.25d));
        short minGreen = (short) ((int) (((double) G) * 0.75d));
        short maxGreen = (short) ((int) (((double) G) * 1.25d));
        short minBlue = (short) ((int) (((double) B) * 0.75d));
        short maxBlue = (short) ((int) (((double) B) * 1.25d));
        // If memory runs out while the queue grows, the fill stops early and the partly cleared
        // image is still returned.
        try {
            if (x <= img.getWidth() && x >= 0 && y <= img.getHeight() && y >= 0) {
                img.getPixel(x, y);
                Queue queue = new LinkedList();
                // Pixels already 0 (transparent black) count as filled, so a seed that is already
                // 0 leaves the copy as it is, and cleared pixels never match again.
                if (isWithinRange(img.getPixel(x, y), minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue) && img.getPixel(x, y) != 0) {
                    queue.add(new Point(x, y));
                    while (!queue.isEmpty()) {
                        Point q = (Point) queue.poll();
                        // A point can be queued more than once, or cleared by an earlier run after
                        // it was queued, so it is checked again here and skipped if already 0.
                        if (isWithinRange(img.getPixel(q.x, q.y), minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue) && img.getPixel(q.x, q.y) != 0) {
                            // scan the matching run on this row in both directions
                            int minX = q.x;
                            int maxX = q.x + 1;
                            // Leftward scan stops one pixel past the run, hence the fill starts at
                            // minX + 1.
                            while (minX >= 0 && isWithinRange(img.getPixel(minX, q.y), minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue) && img.getPixel(minX, q.y) != 0 && img.getPixel(minX, q.y) != 0) {
                                minX--;
                            }
                            while (maxX <= width - 1 && isWithinRange(img.getPixel(maxX, q.y), minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue) && img.getPixel(maxX, q.y) != 0 && img.getPixel(maxX, q.y) != 0) {
                                maxX++;
                            }
                            // Clears the run to fully transparent and queues each matching
                            // neighbour directly above and below within the image. Duplicates are
                            // filtered out by the re-check when they are polled.
                            for (int fillX = minX + 1; fillX < maxX; fillX++) {
                                img.setPixel(fillX, q.y, 0);
                                if (q.y - 1 >= 0 && isWithinRange(img.getPixel(fillX, q.y - 1), minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue) && img.getPixel(fillX, q.y - 1) != 0 && img.getPixel(fillX, q.y - 1) != 0) {
                                    queue.add(new Point(fillX, q.y - 1));
                                }
                                if (q.y + 1 < height && isWithinRange(img.getPixel(fillX, q.y + 1), minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue) && img.getPixel(fillX, q.y + 1) != 0 && img.getPixel(fillX, q.y + 1) != 0) {
                                    queue.add(new Point(fillX, q.y + 1));
                                }
                            }
                        }
                    }
                    if (queue != null) {
                        queue.clear();
                    }
                }
                if (queue != null) {
                    queue.clear();
                }
            }
        } catch (OutOfMemoryError e) {
        }
        return img;
    }

    /**
     * Compares only the red, green and blue bytes against inclusive bounds; alpha plays no part.
     */
    private static boolean isWithinRange(int targetColor, short minRed, short maxRed, short minGreen, short maxGreen, short minBlue, short maxBlue) {
        short R = (short) ((targetColor >> 16) & 0xff);
        short G = (short) ((targetColor >> 8) & 0xff);
        short B = (short) ((targetColor >> 0) & 0xff);
        return minRed <= R && maxRed >= R && minGreen <= G && maxGreen >= G && minBlue <= B && maxBlue >= B;
    }
}
