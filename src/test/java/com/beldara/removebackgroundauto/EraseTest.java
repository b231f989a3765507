/*
 * Robolectric tests drive the background-erase screen end to end. A synthetic blue photo with a
 * red block is written to external storage. The screen is opened with the extras the home screen
 * sends. Touches are dispatched at view points mapped from bitmap pixels through the same centred
 * fit the view is assumed to use. The shared constants W, H, BACK and SUBJECT tie the written
 * photo, the coordinate mapping and the pixel assertions together. Other tests cover panning, the
 * undo history limit, a photo that fails to load, a save that cannot write, content URIs without a
 * path and the flood fill's colour tolerance.
 */
package com.beldara.removebackgroundauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beldara.removebackgroundauto.imaging.BitmapLoader;
import com.beldara.removebackgroundauto.imaging.FloodFill;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.beldara.removebackgroundauto.views.EraseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EraseTest {

    /**
     * at() maps through these sizes, so they must match the bitmap writePhoto produces.
     */
    static final int W = 200, H = 150;
    /**
     * The two colours differ by 160 on red and green, far beyond the flood fill's tolerance, so an
     * auto tap on BACK stops at the red block's border.
     */
    static final int BACK = Color.rgb(40, 120, 200), SUBJECT = Color.rgb(200, 40, 40);

    /** A plain blue photo with a red block (60..139, 40..109) in the middle. */
    static String writePhoto() throws Exception {
        // PNG is lossless and the pixels are opaque, so decoding gives back exactly these colours
        // for the exact pixel assertions.
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BACK);
        for (int y = 40; y < 110; y++) for (int x = 60; x < 140; x++) photo.setPixel(x, y, SUBJECT);
        // The same name is used on every call, so each test overwrites the previous photo.
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs anything the activity posted, so the view is laid out before touches are sent.
     */
    static EraseActivity open(Intent intent) {
        EraseActivity activity = Robolectric.buildActivity(EraseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static EraseActivity openFromHome(String path) {
        // as HomeScreen.openEraseActivity builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class);
        // These three extras match what assertEraseCreate in HomeFlowsTest expects from the home
        // screen.
        intent.putExtra("imgpath", path);
        intent.putExtra("mode", "create");
        intent.putExtra("EXTRA_FROM_MAIN_SCREEN", true);
        return open(intent);
    }

    /** View point over the centre of bitmap pixel (bx, by), through the fit (and a pan, if any). */
    static float[] at(EraseView view, float bx, float by, float panX, float panY) {
        // Fit scale worked through: a 400x400 view gives min(2, 2.667) = 2 and a vertical margin
        // of (400 − 300) / 2 = 50. Bitmap pixel (10, 10) therefore lands at (21, 71), its centre
        // being 10.5 pixels in. The pan is added after the fit.
        float scale = Math.min(view.getWidth() / (float) W, view.getHeight() / (float) H);
        return new float[]{(view.getWidth() - W * scale) / 2 + (bx + .5f) * scale + panX,
                (view.getHeight() - H * scale) / 2 + (by + .5f) * scale + panY};
    }

    static void touch(View view, int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0. dispatchTouchEvent sends the
        // event through the view's normal touch handling.
        MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger stroke along bitmap row y from x0 to x1. */
    static void stroke(EraseView view, int y, int x0, int x1) {
        touch(view, MotionEvent.ACTION_DOWN, at(view, x0, y, 0, 0));
        // Moves are sent every 10 pixels, so 70..130 gives 70, 80, …, 130. The UP always lands on
        // x1, even when x1 − x0 is not a multiple of 10.
        for (int x = x0; x <= x1; x += 10) touch(view, MotionEvent.ACTION_MOVE, at(view, x, y, 0, 0));
        touch(view, MotionEvent.ACTION_UP, at(view, x1, y, 0, 0));
    }

    static int alpha(Bitmap b, int x, int y) {
        // An alpha of 0 marks an erased pixel throughout these tests.
        return Color.alpha(b.getPixel(x, y));
    }

    static void click(EraseActivity a, int id) {
        // performClick returns true only when a click listener is set, so this also checks that
        // the button is wired.
        assertTrue(a.findViewById(id).performClick());
    }

    @Test
    public void autoTapStrokeAdderUndoRedoSaveAndReopen() throws Exception {
        String photo = writePhoto();
        EraseActivity activity = openFromHome(photo);
        ((ViewGroup) activity.findViewById(R.id.layout_instruction)).getChildAt(1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_instruction).getVisibility());
        EraseView view = (EraseView) activity.findViewById(R.id.eraseView);
        // A zero width would make at() divide into a zero scale and send every touch to the same
        // corner.
        assertTrue(view.getWidth() > 0);
        // start is compared with the saved original later, so the test relies on it still holding
        // the unedited pixels.
        Bitmap start = view.getErasedBitmap();
        assertEquals(W, start.getWidth());
        assertEquals(SUBJECT, start.getPixel(100, 75));

        // auto mode is the default: a tap on the background clears all of it, not the subject
        touch(view, MotionEvent.ACTION_DOWN, at(view, 10, 10, 0, 0));
        touch(view, MotionEvent.ACTION_UP, at(view, 10, 10, 0, 0));
        Bitmap auto = view.getErasedBitmap();
        // The checks cover opposite corners and a point left of the block, showing the fill spread
        // over the whole background.
        assertEquals(0, alpha(auto, 0, 0));
        assertEquals(0, alpha(auto, 199, 149));
        assertEquals(0, alpha(auto, 30, 75));
        // (60, 40) and (139, 109) are the block's first and last pixels, so the fill stopped
        // exactly at its border.
        assertEquals(SUBJECT, auto.getPixel(60, 40));
        assertEquals(SUBJECT, auto.getPixel(139, 109));

        // manual: a stroke across the subject clears a band of it
        click(activity, R.id.buttonManual);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgViewAdder).getVisibility());
        stroke(view, 75, 70, 130);
        Bitmap erased = view.getErasedBitmap();
        assertEquals(0, alpha(erased, 100, 75));
        // (75, 78) is three rows off the stroke line, so the eraser clears a band rather than a
        // one-pixel line.
        assertEquals(0, alpha(erased, 75, 78));
        assertEquals(SUBJECT, erased.getPixel(100, 50));

        // the adder brings the original's pixels back, on the subject and on the cleared background
        click(activity, R.id.imgViewAdder);
        // Only 90..110 is restored, which leaves (75, 75) from the earlier band still erased.
        stroke(view, 75, 90, 110);
        // This stroke runs through the auto-cleared background, and the adder paints back the
        // original's BACK there.
        stroke(view, 20, 20, 40);
        Bitmap restored = view.getErasedBitmap();
        assertEquals(SUBJECT, restored.getPixel(100, 75));
        assertEquals(0, alpha(restored, 75, 75));
        assertEquals(BACK, restored.getPixel(30, 20));

        // undo steps back through the states, redo forward again
        click(activity, R.id.btnUndo);
        assertEquals(SUBJECT, view.getErasedBitmap().getPixel(100, 75));
        assertEquals(0, alpha(view.getErasedBitmap(), 30, 20));
        click(activity, R.id.btnUndo);
        assertEquals(0, alpha(view.getErasedBitmap(), 100, 75));
        click(activity, R.id.btnUndo);
        assertTrue(view.getErasedBitmap().sameAs(auto));
        click(activity, R.id.btnRedo);
        click(activity, R.id.btnRedo);
        click(activity, R.id.btnRedo);
        Bitmap shown = view.getErasedBitmap();
        assertTrue(shown.sameAs(restored));

        // save writes the pair with one time stamp and finishes
        deleteAll(StoragePaths.eraseDir);
        deleteAll(StoragePaths.originalDir);
        click(activity, R.id.btnSave);
        // The loop allows up to 250 × 20 ms = 5 s for the save to finish. Each round idles the
        // main looper so that work posted back to it can run and finish the activity.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        File[] erases = new File(StoragePaths.eraseDir).listFiles();
        assertEquals(1, erases.length);
        // The erase file is named <stamp>_erase.png. The matching original is found by the same
        // stamp in the other folder.
        String stamp = erases[0].getName().replace("_erase.png", "");
        assertTrue(stamp.matches("\\d+"));
        File original = new File(StoragePaths.originalDir, stamp + "_original.png");
        Bitmap savedErase = BitmapFactory.decodeFile(erases[0].getPath());
        Bitmap savedOriginal = BitmapFactory.decodeFile(original.getPath());
        assertTrue(savedOriginal.sameAs(start));
        // Transparency must match pixel for pixel. Colours are compared only where the shown pixel
        // is fully opaque.
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                assertEquals(x + "," + y, alpha(shown, x, y) == 0, alpha(savedErase, x, y) == 0);
                if (alpha(shown, x, y) == 255) assertEquals(shown.getPixel(x, y), savedErase.getPixel(x, y));
            }
        }

        // opened from the gallery (mode edit) the pair shows the saved state, in manual mode, and
        // the adder brings back the saved original
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class);
        edit.putExtra("imgpath", erases[0].getAbsolutePath());
        edit.putExtra("mode", "edit");
        EraseActivity editing = open(edit);
        EraseView editView = (EraseView) editing.findViewById(R.id.eraseView);
        assertTrue(editView.getErasedBitmap().sameAs(savedErase));
        // The original comes from the original folder through the stamp, so it still equals the
        // unedited photo.
        assertTrue(editView.getOriginalBitmap().sameAs(start));
        assertEquals(View.VISIBLE, editing.findViewById(R.id.imgViewAdder).getVisibility());
        click(editing, R.id.imgViewAdder);
        stroke(editView, 75, 95, 105);
        assertEquals(SUBJECT, editView.getErasedBitmap().getPixel(100, 75));
        // saving an edit overwrites the same pair
        click(editing, R.id.btnSave);
        for (int i = 0; i < 250 && !editing.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still one file: the edit reuses the stamp instead of creating a new pair.
        assertEquals(1, new File(StoragePaths.eraseDir).listFiles().length);
        assertEquals(SUBJECT, BitmapFactory.decodeFile(erases[0].getPath()).getPixel(100, 75));
    }

    static void deleteAll(String dir) {
        // listFiles gives null when the folder is missing, and only direct files are deleted.
        // Failed deletes are ignored.
        File[] files = new File(dir).listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    @Test
    public void zoomMovesWithoutEditingAndStrokesFollowIt() throws Exception {
        EraseActivity activity = openFromHome(writePhoto());
        EraseView view = (EraseView) activity.findViewById(R.id.eraseView);
        Bitmap before = view.getErasedBitmap();
        click(activity, R.id.buttonZoom);
        // Zoom mode hides the save button and keeps its space, since INVISIBLE rather than GONE is
        // expected.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSave).getVisibility());
        // one finger drags the photo 30 px right and 20 px down; nothing is edited
        float[] from = at(view, 100, 75, 0, 0);
        touch(view, MotionEvent.ACTION_DOWN, from);
        // The drag is split into two moves that add up to 30 px right and 20 px down.
        touch(view, MotionEvent.ACTION_MOVE, new float[]{from[0] + 15, from[1] + 10});
        touch(view, MotionEvent.ACTION_MOVE, new float[]{from[0] + 30, from[1] + 20});
        touch(view, MotionEvent.ACTION_UP, new float[]{from[0] + 30, from[1] + 20});
        assertTrue(view.getErasedBitmap().sameAs(before));

        // in manual mode a dot at the moved photo's pixel erases that pixel
        click(activity, R.id.buttonManual);
        // Passing the pan to at() aims at pixel (100, 75) of the photo in its moved position.
        float[] p = at(view, 100, 75, 30, 20);
        touch(view, MotionEvent.ACTION_DOWN, p);
        touch(view, MotionEvent.ACTION_UP, p);
        Bitmap after = view.getErasedBitmap();
        assertEquals(0, alpha(after, 100, 75));
        // the pixel under that point before the move is untouched
        assertEquals(SUBJECT, after.getPixel(100 + 19, 75 + 13));
    }

    @Test
    public void historyKeepsFourStatesAndANewEditDropsRedo() throws Exception {
        EraseActivity activity = openFromHome(writePhoto());
        EraseView view = (EraseView) activity.findViewById(R.id.eraseView);
        click(activity, R.id.buttonManual);
        // Five single-point strokes at column 100 land on rows 45, 57, 69, 81 and 93. With x0
        // equal to x1, each stroke is a down, one move and an up.
        for (int i = 0; i < 5; i++) stroke(view, 45 + 12 * i, 100, 100);
        // The fifth undo finds no older state and changes nothing.
        for (int i = 0; i < 5; i++) click(activity, R.id.btnUndo);
        // four states kept: after strokes 2..5, so undo stops at stroke 2
        Bitmap b = view.getErasedBitmap();
        assertEquals(0, alpha(b, 100, 45));
        assertEquals(0, alpha(b, 100, 57));
        assertEquals(SUBJECT, b.getPixel(100, 69));
        // an edit after undo starts from the shown state and leaves nothing to redo
        stroke(view, 100, 70, 70);
        // Redo has nothing left after a new edit, so rows 81 and 93 do not come back and row 69
        // stays red.
        click(activity, R.id.btnRedo);
        b = view.getErasedBitmap();
        assertEquals(0, alpha(b, 70, 100));
        assertEquals(SUBJECT, b.getPixel(100, 69));
        // One undo returns to the state after stroke 2, which is the state the new edit started
        // from.
        click(activity, R.id.btnUndo);
        assertEquals(SUBJECT, view.getErasedBitmap().getPixel(70, 100));
        assertEquals(0, alpha(view.getErasedBitmap(), 100, 57));
    }

    @Test
    public void aPhotoThatFailsToLoadLeavesAnInertView() {
        // missing.png is never written, so loading fails. The touches, undo and redo below must
        // then do nothing and not throw.
        EraseActivity activity = openFromHome(new File(Environment.getExternalStorageDirectory(), "missing.png").getPath());
        EraseView view = (EraseView) activity.findViewById(R.id.eraseView);
        touch(view, MotionEvent.ACTION_DOWN, new float[]{50, 50});
        touch(view, MotionEvent.ACTION_UP, new float[]{50, 50});
        click(activity, R.id.btnUndo);
        click(activity, R.id.btnRedo);
        assertNull(view.getErasedBitmap());
        assertNull(view.getOriginalBitmap());
    }

    /** The originals' folder is a file, so the original cannot be written: the save says so. */
    @Test
    public void aSaveThatCannotWriteSaysItWasNotSaved() throws Exception {
        EraseActivity activity = openFromHome(writePhoto());
        File originals = new File(StoragePaths.originalDir);
        Screens.deleteTree(originals);
        // createNewFile returns true only if nothing was at the path, so this confirms a plain
        // file now blocks the folder.
        assertTrue(originals.createNewFile());
        try {
            click(activity, R.id.btnSave);
            Screens.waitUntil(activity::isFinishing);
            assertEquals(activity.getString(R.string.text_image_not_saved), ShadowToast.getTextOfLatestToast());
        } finally {
            // The blocking file is removed even on failure, so later tests can create the folder.
            originals.delete();
        }
    }

    /** A content URI that gives no cursor, or no path in it, loads nothing. */
    @Test
    public void aContentUriWithoutAPathLoadsNoBitmap() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.example.photos/7");
        // No cursor is registered for this URI, which is the first case.
        assertNull(BitmapLoader.loadBitmap(context, 100, 100, true, uri, null));
        // The second case is a cursor that reports a first row but gives a null path string.
        shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        assertNull(BitmapLoader.loadBitmap(context, 100, 100, true, uri, null));
    }

    @Test
    public void floodFillClearsConnectedColoursWithin25Percent() {
        // A 40x10 grey field is split by two one-pixel walls, at column 10 and column 20.
        Bitmap b = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(100, 100, 100));
        for (int y = 0; y < 10; y++) {
            // Column 10 differs from 100 by +25, −25 and +24, which is at most 25% of 100. The
            // fill crosses it.
            b.setPixel(10, y, Color.rgb(125, 75, 124)); // within 25% on every channel
            // Green 126 is 26 away from 100, one past the 25% limit, so this column stops the
            // fill.
            b.setPixel(20, y, Color.rgb(100, 126, 100)); // green just past 125
        }
        // The seed is the top-left pixel, and 40 and 10 match the bitmap's size.
        Bitmap filled = FloodFill.floodFill(b, 0, 0, 40, 10);
        // Erased pixels come back as 0, transparent black. (15, 9) shows the fill reached the
        // whole strip between the walls.
        assertEquals(0, filled.getPixel(10, 5));
        assertEquals(0, filled.getPixel(15, 9));
        assertEquals(Color.rgb(100, 126, 100), filled.getPixel(20, 5));
        // the same grey beyond the wall is not connected, so it stays
        assertEquals(Color.rgb(100, 100, 100), filled.getPixel(30, 5));
    }
}
