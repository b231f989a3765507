/*
 * Robolectric tests that drive the paste editor the way the home screen opens it after a pick.
 * Each test writes solid-colour PNGs to external storage, opens PasteActivity through openPaste,
 * and then feeds synthetic touch streams or clicks to the StickerView. It then checks sticker
 * centres, scales and rotations, and pixels of the rendered or saved bitmap. setUp empties the
 * erase folder and the app's output folder and writes a fresh background before every test, so
 * each test sees only the files it creates. Work done off the main thread is stepped with idle and
 * the polling helper waitFor.
 */
package com.beldara.removebackgroundauto;

import static com.beldara.removebackgroundauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldara.removebackgroundauto.naturebackgrounds.flickr.PhotoLicenseActivity;
import com.beldara.removebackgroundauto.overlay.BitmapSticker;
import com.beldara.removebackgroundauto.overlay.StickerState;
import com.beldara.removebackgroundauto.overlay.TextSticker;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.beldara.removebackgroundauto.views.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The paste editor as HomeScreen opens it after a pick: background, cut-out strip, sticker
 * gestures through StickerView and StickerSelection, delete dialog, licence and save.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteEditorTest {
    /**
     * Opaque ARGB colours for the background and cut-out files; the pixel assertions compare saved
     * and rendered pixels with these exact values.
     */
    private static final int BG = 0xFF2040C0;
    private static final int CUT = 0xFFE02020;
    /**
     * The picked background written in setUp: 200 wide, 300 tall, filled with BG.
     */
    private File background;

    @Before
    public void setUp() throws Exception {
        // StoragePaths is computed once per class loader, so files from an earlier test may remain
        deleteTree(new File(StoragePaths.eraseDir));
        // Clears the output tree too, so the save test can expect exactly one file in the
        // final-image folder.
        deleteTree(new File(Environment.getExternalStorageDirectory(), "AutoBackgroundErase"));
        background = png(new File(Environment.getExternalStorageDirectory(), "picked.png"), 200, 300, BG);
    }

    /**
     * Opens the editor on the setUp background; a null licence means the picture has no licence
     * page, so the licence icon stays hidden.
     */
    private PasteActivity open(String licence) {
        return openPaste(background, licence);
    }

    /** Lets background tasks finish and posts their results, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds plus idle time, then fails
        // the test; idle runs before each check so results posted to the main looper are visible
        // to the condition.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Builds one MotionEvent with a pointer for each (x, y) pair in xy, pointer ids from 0
     * upwards; n rounds down, so an odd trailing value is ignored.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are both now, so a down followed at once by an up has no
        // duration.
        long t = SystemClock.uptimeMillis();
        // After the coordinates come meta state 0, button state 0, x and y precision 1, device 0,
        // edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Dispatches the events in order through normal touch dispatch, then idles once so anything
     * the gesture posted, such as the delete dialog, exists before the caller checks.
     */
    private static void gesture(View view, MotionEvent... events) {
        for (MotionEvent e : events) {
            view.dispatchTouchEvent(e);
        }
        idle();
    }

    /**
     * Down at the start, a move halfway, a move to the end and up there; from (100, 100) to (130,
     * 140) the middle move is at (115, 120), so the view sees at least one intermediate move.
     */
    private static void drag(View view, float x, float y, float toX, float toY) {
        gesture(view, touch(MotionEvent.ACTION_DOWN, x, y), touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2),
                touch(MotionEvent.ACTION_MOVE, toX, toY), touch(MotionEvent.ACTION_UP, toX, toY));
    }

    /**
     * A down and an up at one point with no move between them.
     */
    private static void tap(View view, float x, float y) {
        gesture(view, touch(MotionEvent.ACTION_DOWN, x, y), touch(MotionEvent.ACTION_UP, x, y));
    }

    /**
     * Action codes for the pointer at index 1: the index is packed into the bits above
     * ACTION_POINTER_INDEX_SHIFT, and these events carry both pointers' coordinates.
     */
    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers go down at a and b, move to c and d, and lift. */
    private static void pinch(View view, float[] a, float[] b, float[] c, float[] d) {
        // The first finger goes down alone, the second joins, both pass through their midpoints to
        // the end positions, the second lifts and then the first, so the view sees a complete
        // two-pointer sequence; the final UP carries only the first finger.
        gesture(view, touch(MotionEvent.ACTION_DOWN, a[0], a[1]),
                touch(POINTER_2_DOWN, a[0], a[1], b[0], b[1]),
                touch(MotionEvent.ACTION_MOVE, (a[0] + c[0]) / 2, (a[1] + c[1]) / 2, (b[0] + d[0]) / 2, (b[1] + d[1]) / 2),
                touch(MotionEvent.ACTION_MOVE, c[0], c[1], d[0], d[1]),
                touch(POINTER_2_UP, c[0], c[1], d[0], d[1]),
                touch(MotionEvent.ACTION_UP, c[0], c[1]));
    }

    /** Opens the editor with one cut-out in the erase folder and pastes it from the strip. */
    private BitmapSticker pasteCutOut(PasteActivity activity) throws Exception {
        final ViewGroup strip = (ViewGroup) activity.findViewById(R.id.linear_layout_cut_photos);
        // The strip is filled off the main thread; waits until it holds the single thumbnail made
        // from the erase folder.
        waitFor(() -> strip.getChildCount() == 1);
        // The add-cut-out button opens the strip; tapping a thumbnail pastes it and hides the
        // strip again.
        activity.findViewById(R.id.imgView_addcutimages).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalscrollLayout).getVisibility());
        strip.getChildAt(0).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.horizontalscrollLayout).getVisibility());
        StickerView view = activity.findViewById(R.id.stickerView);
        assertEquals(1, view.getImages().size());
        return (BitmapSticker) view.getImages().get(0);
    }

    @Test
    public void cutOutIsPastedMovedScaledSavedAndDeleted() throws Exception {
        // A 60 by 60 cut-out, written before the editor opens so that the strip lists it.
        png(new File(StoragePaths.eraseDir, "cut_erase.png"), 60, 60, CUT);
        PasteActivity activity = open(null);
        StickerView view = activity.findViewById(R.id.stickerView);
        // the background is fitted to the view: one side fills it, the aspect ratio stays
        Bitmap bg = view.getBitmap();
        assertNotNull(bg);
        // At least one side of the fitted background equals the view's, and its ratio stays within
        // 0.02 of 200/300.
        assertTrue(bg.getWidth() == view.getWidth() || bg.getHeight() == view.getHeight());
        assertEquals(200f / 300f, (float) bg.getWidth() / bg.getHeight(), 0.02f);

        BitmapSticker sticker = pasteCutOut(activity);
        // placed unscaled with its corner at half the width and a third of the height of the background
        assertEquals(bg.getWidth() / 2 + 30, sticker.getCenterX(), 0.5f);
        assertEquals(bg.getHeight() / 3 + 30, sticker.getCenterY(), 0.5f);

        float x = sticker.getCenterX(), y = sticker.getCenterY();
        // Drags from the sticker's centre 30 right and 40 down; the centre must follow to within
        // 0.01.
        drag(view, x, y, x + 30, y + 40);
        assertEquals(x + 30, sticker.getCenterX(), 0.01f);
        assertEquals(y + 40, sticker.getCenterY(), 0.01f);
        assertNull("a drag does not ask to delete", ShadowAlertDialog.getLatestAlertDialog());

        // Save: a PNG in the final-image folder showing the background and the moved cut-out
        File dir = new File(Environment.getExternalStorageDirectory(), "AutoBackgroundErase/AutoBackground_finalimage");
        activity.findViewById(R.id.paste_save).performClick();
        // The save finishes off the main thread; the condition also requires the file to decode,
        // so a file still being written is not read.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && BitmapFactory.decodeFile(dir.listFiles()[0].getPath()) != null);
        File saved = dir.listFiles()[0];
        // The file name is digits only followed by .png.
        assertTrue(saved.getName().matches("\\d+\\.png"));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(view.getWidth(), out.getWidth());
        // The unscaled sticker spans 30 either side of its new centre: 28 up and left of it is
        // still inside, 33 to the left is background, and the old centre (x, y) is 40 above it, so
        // background as well; the saved width equals the view's, so view coordinates index the
        // output.
        assertEquals(CUT, out.getPixel((int) x + 30, (int) y + 40));
        assertEquals(CUT, out.getPixel((int) x + 30 - 28, (int) y + 40 - 28));
        assertEquals(BG, out.getPixel((int) x + 30 - 33, (int) y + 40));
        assertEquals(BG, out.getPixel((int) x, (int) y));
        // Every pixel is checked, so a guide drawn anywhere in the output fails the test.
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        for (int p : pixels) {
            assertFalse("touch guides saved into the picture", p == Color.GREEN);
        }

        // two fingers spread to twice their distance: twice the size, same centre
        float cx = sticker.getCenterX(), cy = sticker.getCenterY();
        // The fingers start 40 apart at cx ± 20 and end 80 apart at cx ± 40, symmetric about the
        // centre, so the midpoint does not move.
        pinch(view, new float[]{cx - 20, cy}, new float[]{cx + 20, cy}, new float[]{cx - 40, cy}, new float[]{cx + 40, cy});
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(cx, sticker.getCenterX(), 0.01f);
        // No dialog after the pinch, so a two-finger gesture is not taken for a tap.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a tap asks; Yes deletes
        tap(view, cx, cy);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The positive button removes the sticker; after idle the view holds none.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view.getImages().isEmpty());
    }

    @Test
    public void licenceIconShowsOnlyWithALicenceAndOpensIt() {
        PasteActivity without = open(null);
        assertEquals(View.GONE, without.findViewById(R.id.imgShowLicence).getVisibility());

        PasteActivity with = open("https://www.flickr.com/photos/someone/1");
        View icon = with.findViewById(R.id.imgShowLicence);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The click starts PhotoLicenseActivity with the URL in an extra keyed license, spelt with
        // an s.
        Intent started = shadowOf(with).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.flickr.com/photos/someone/1", started.getStringExtra("license"));
    }

    @Test
    public void cutOutStripListsNewestFirstAndSaysWhenEmpty() throws Exception {
        // The erase folder is empty here because setUp cleared it.
        PasteActivity empty = open(null);
        idle();
        empty.findViewById(R.id.imgView_addcutimages).performClick();
        // With no cut-outs the button shows a toast and the strip stays hidden.
        assertEquals(empty.getString(R.string.no_paste_photos), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.horizontalscrollLayout).getVisibility());

        // Three files and a folder: the strip must order files by modification time, newest first,
        // keep the one that does not decode, and leave the folder out.
        File old = png(new File(StoragePaths.eraseDir, "old.png"), 40, 40, CUT);
        File newer = png(new File(StoragePaths.eraseDir, "newer.png"), 40, 40, BG);
        File broken = new File(StoragePaths.eraseDir, "broken.png");
        try (FileOutputStream o = new FileOutputStream(broken)) {
            o.write("not an image".getBytes());
        }
        // Times are set after writing, so the order does not depend on how fast the files were
        // written: old 1 000 000, broken 2 000 000, newer 3 000 000 ms.
        old.setLastModified(1_000_000L);
        broken.setLastModified(2_000_000L);
        newer.setLastModified(3_000_000L);
        // The subdirectory is why the expected count below is 3, not 4.
        new File(StoragePaths.eraseDir, "folder").mkdirs();

        PasteActivity activity = open(null);
        final ViewGroup strip = (ViewGroup) activity.findViewById(R.id.linear_layout_cut_photos);
        waitFor(() -> strip.getChildCount() == 3);
        // Each thumbnail's tag holds its file's absolute path.
        assertEquals(newer.getAbsolutePath(), strip.getChildAt(0).getTag());
        assertEquals(broken.getAbsolutePath(), strip.getChildAt(1).getTag());
        assertEquals(old.getAbsolutePath(), strip.getChildAt(2).getTag());
        // thumbnails arrive from the loader's threads; the one that does not decode keeps the placeholder
        final ImageView first = strip.getChildAt(0).findViewById(R.id.imageViewCategoryIcon);
        // Polls until the newest thumbnail holds a decoded bitmap, recognised by BG at (20, 20).
        waitFor(() -> first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) first.getDrawable()).getBitmap().getPixel(20, 20) == BG);
        // tapping the broken one pastes nothing
        strip.getChildAt(1).performClick();
        idle();
        assertTrue(((StickerView) activity.findViewById(R.id.stickerView)).getImages().isEmpty());
    }

    @Test
    public void textArtComesBackAsAStickerInTheMiddle() throws Exception {
        PasteActivity activity = open(null);
        StickerView view = activity.findViewById(R.id.stickerView);
        // The add-text button starts an activity for a result; the test answers it directly with
        // an 80 by 40 image path in the textimgurl extra.
        activity.findViewById(R.id.imgView_addtext).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        File text = png(new File(Environment.getExternalStorageDirectory(), "textart.png"), 80, 40, CUT);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("textimgurl", text.getPath()));
        idle();
        BitmapSticker sticker = (BitmapSticker) view.getImages().get(0);
        // The text image is centred in the view, to within one pixel of half its width and half
        // its height.
        assertEquals(view.getWidth() / 2, sticker.getCenterX(), 1f);
        assertEquals(view.getHeight() / 2, sticker.getCenterY(), 1f);
        // Dragging 20 left and 10 down moves the centre by the same amount.
        drag(view, sticker.getCenterX(), sticker.getCenterY(), sticker.getCenterX() - 20, sticker.getCenterY() + 10);
        assertEquals(view.getWidth() / 2 - 20, sticker.getCenterX(), 1f);
    }

    @Test
    public void stickersFromTheLibraryArePlacedOnTheScreenCentre() throws Exception {
        PasteActivity activity = open(null);
        StickerView view = activity.findViewById(R.id.stickerView);
        // The sticker button starts an activity for a result, which the test answers with two
        // paths under StickerpathList.
        activity.findViewById(R.id.imgView_addsticker).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png(new File(Environment.getExternalStorageDirectory(), "s1.png"), 50, 50, CUT).getPath());
        paths.add(png(new File(Environment.getExternalStorageDirectory(), "s2.png"), 30, 30, BG).getPath());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
        // Waits for both stickers and for the most recent dialog to be dismissed.
        waitFor(() -> view.getImages().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        // The reference is the screen width from the display metrics, not the view width; both
        // stickers, 50 and 30 wide, get the same centre x.
        int sw = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(sw / 2, ((BitmapSticker) view.getImages().get(0)).getCenterX(), 1f);
        assertEquals(sw / 2, ((BitmapSticker) view.getImages().get(1)).getCenterX(), 1f);
    }

    /** The picked stickers load on a worker thread but join the view on the main thread. */
    @Test
    public void libraryStickersJoinTheViewOnTheMainThread() throws Exception {
        PasteActivity activity = open(null);
        StickerView view = activity.findViewById(R.id.stickerView);
        // Once runTasksToEndOnOwnThread has been called, the result below still leaves the view
        // empty until idle runs the main looper, so the sticker is added by a posted step.
        runTasksToEndOnOwnThread();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png(new File(Environment.getExternalStorageDirectory(), "s1.png"), 50, 50, CUT).getPath());
        // onActivityResult is called directly with request code 1.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
        assertTrue(view.getImages().isEmpty());
        idle();
        assertEquals(1, view.getImages().size());
    }

    /** With no background the view still draws; a background fitted by width after one fitted by height starts at the left edge. */
    @Test
    public void viewDrawsWithoutABackgroundAndRefitsANewOne() {
        // A background path that does not exist: the view has no bitmap, yet getFinalBitmap still
        // returns one.
        PasteActivity activity = openPaste(new File(Environment.getExternalStorageDirectory(), "missing.png"), null);
        StickerView view = activity.findViewById(R.id.stickerView);
        assertNull(view.getBitmap());
        assertNotNull(view.getFinalBitmap());
        // A tall 10 by 1000 bitmap is fitted by height first; the wide 1000 by 100 one that
        // replaces it must be fitted by width, so the pixel at x 1 on the middle row is CUT.
        view.setBitmap(solid(10, 1000, BG));
        render(view);
        view.setBitmap(solid(1000, 100, CUT));
        assertEquals(CUT, render(view).getPixel(1, view.getHeight() / 2));
    }

    /** A removed sticker takes the layer of its own sequence; colours aimed at a text sticker leave it be. */
    @Test
    public void layersAndTextStickersInTheStickerList() {
        // A StickerView built directly on the application context, outside any activity.
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        ArrayList<StickerState> layers = new ArrayList<>();
        // Two layers, with sequence 1 first in the list and sequence 0 second.
        for (int sequence : new int[]{1, 0}) {
            StickerState layer = new StickerState();
            layer.setSequence(sequence);
            layers.add(layer);
        }
        view.setLayers(layers);
        BitmapSticker sticker = new BitmapSticker(solid(20, 20, CUT), view.getResources());
        view.addSticker(sticker);
        view.removeSticker(sticker); // a bitmap sticker's type is 0
        // Removing the sticker drops exactly one layer, the one with sequence 0.
        assertEquals(1, layers.size());
        assertEquals(1, layers.get(0).getSequence());

        view.addSticker(new TextSticker("Hi", 40, Color.RED, view.getResources()));
        // applyColors runs once with only the text sticker and once with the bitmap sticker added
        // as well; neither call may remove or replace a sticker, so two remain.
        view.applyColors(view.getContext(), false, new int[]{10, 10});
        view.addSticker(sticker);
        view.applyColors(view.getContext(), false, new int[]{10, 10});
        assertEquals(2, view.getImages().size());
    }

    /** Undo takes back the newest stroke first, redo restores in reverse order; Done leaves drawing. */
    @Test
    public void drawingUndoRedoOrderAndDone() {
        PasteActivity activity = open(null);
        StickerView view = activity.findViewById(R.id.stickerView);
        ViewGroup panelHolder = activity.findViewById(R.id.colorRelative);
        // The draw button adds one panel to colorRelative; back removes it and does not finish the
        // activity.
        activity.findViewById(R.id.imgView_adddraw).performClick();
        assertEquals(1, panelHolder.getChildCount());
        activity.onBackPressed();
        assertEquals(0, panelHolder.getChildCount());
        assertFalse(activity.isFinishing());

        // Two horizontal strokes from x 80 to 240, at y 100 and y 200; strokes samples x 160 on
        // each.
        drag(view, 80, 100, 240, 100);
        drag(view, 80, 200, 240, 200);
        assertEquals("two strokes", "11", strokes(view));
        activity.findViewById(R.id.imageViewUndoClick).performClick();
        assertEquals("10", strokes(view));
        activity.findViewById(R.id.imageViewUndoClick).performClick();
        assertEquals("00", strokes(view));
        activity.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals("the last undone comes back first", "10", strokes(view));
        activity.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals("11", strokes(view));

        // Done brings back the bottom bar, and a stroke dragged afterwards at y 300 leaves the
        // background untouched at (160, 300).
        activity.findViewById(R.id.imageViewDoneClick).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottombar).getVisibility());
        drag(view, 80, 300, 240, 300);
        assertEquals(BG, view.getFinalBitmap().getPixel(160, 300));
    }

    /** "1" or "0" for whether the strokes at y 100 and y 200 are painted. */
    private static String strokes(StickerView view) {
        // Any colour other than BG counts as painted, so the stroke colour does not matter to the
        // check.
        Bitmap b = view.getFinalBitmap();
        return (b.getPixel(160, 100) != BG ? "1" : "0") + (b.getPixel(160, 200) != BG ? "1" : "0");
    }

    /** Tap versus drag, empty taps, No, two-finger rotation, and a finger lifted mid-gesture. */
    @Test
    public void stickerSelectionRules() throws Exception {
        png(new File(StoragePaths.eraseDir, "cut_erase.png"), 60, 60, CUT);
        PasteActivity activity = open(null);
        StickerView view = activity.findViewById(R.id.stickerView);
        BitmapSticker sticker = pasteCutOut(activity);
        float cx = sticker.getCenterX(), cy = sticker.getCenterY();

        // a tap on empty background selects nothing; a small wobble is still a tap
        tap(view, 5, 5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The wobble is 3 right and 2 down between down and up.
        gesture(view, touch(MotionEvent.ACTION_DOWN, cx, cy), touch(MotionEvent.ACTION_MOVE, cx + 3, cy + 2),
                touch(MotionEvent.ACTION_UP, cx + 3, cy + 2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // No keeps the sticker; the centre is read again because the wobble may have moved it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, view.getImages().size());
        cx = sticker.getCenterX();
        cy = sticker.getCenterY();

        // fingers turned a quarter: the sticker turns a quarter (radians), size unchanged
        pinch(view, new float[]{cx - 30, cy}, new float[]{cx + 30, cy}, new float[]{cx, cy - 30}, new float[]{cx, cy + 30});
        assertEquals(Math.PI / 2, sticker.getRotation(), 0.01);
        assertEquals(1f, sticker.getScaleX(), 0.01f);

        // after the second finger lifts, the first keeps dragging from where it is, without a jump
        float x0 = sticker.getCenterX();
        // The first finger goes down at cx − 25, the second joins and lifts without moving, then
        // the first moves 10 right to cx − 15, so the centre must move by exactly 10.
        gesture(view, touch(MotionEvent.ACTION_DOWN, cx - 25, cy),
                touch(POINTER_2_DOWN, cx - 25, cy, cx + 25, cy),
                touch(POINTER_2_UP, cx - 25, cy, cx + 25, cy),
                touch(MotionEvent.ACTION_MOVE, cx - 15, cy),
                touch(MotionEvent.ACTION_UP, cx - 15, cy));
        assertEquals(x0 + 10, sticker.getCenterX(), 0.01f);
        // Still only the one dialog from the wobble tap: none of the later gestures counted as a
        // tap.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }
}
