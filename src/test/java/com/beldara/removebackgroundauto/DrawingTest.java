/*
 * Draws on the paste editor and the collage editor with the brush panel shown inside their
 * colorRelative container, then reads rendered pixels along fixed rows and columns. openPanel
 * clicks a button and returns the single panel in that container; click finds a control on it by
 * text or content description; drags on the editor's view make the strokes. drawTwoBrushes counts
 * pure-blue pixels per row to tell a dotted stroke from a solid one and follows them through undo
 * and redo. keepsKindAndSize checks that brush kind and size survive closing the panel, by
 * measuring the width of a marker band.
 */
package com.beldara.removebackgroundauto;

import static com.beldara.removebackgroundauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.imaging.DrawColorPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Freehand drawing in both editors through the drawonphotolib brush panel: colour and brush are
 * picked on the panel, strokes are drawn with touches on the editor's view, undone and redone.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    /**
     * Opaque green background of the picked image, so no drawn colour can be mistaken for it.
     */
    private static final int BG = 0xFF30A030;

    @Test
    public void pasteEditorDrawsInTheChosenColourWithEachBrush() throws Exception {
        PasteActivity paste = openPaste();
        drawTwoBrushes(paste, paste.findViewById(R.id.stickerView), R.id.imgView_adddraw);
    }

    @Test
    public void collageEditorDrawsInTheChosenColourWithEachBrush() throws Exception {
        StickerActivityFreeCollage collage = openCollage();
        drawTwoBrushes(collage, collage.findViewById(R.id.sticker), R.id.imageViewDrawFreehand);
    }

    /** Back (paste) and the panel's Close (collage) take the panel away; the next panel goes on with the last kind and size. */
    @Test
    public void closedPanelIsRemovedAndTheNextKeepsKindAndSize() throws Exception {
        PasteActivity paste = openPaste();
        keepsKindAndSize(paste, paste.findViewById(R.id.stickerView), R.id.imgView_adddraw, false);
        StickerActivityFreeCollage collage = openCollage();
        keepsKindAndSize(collage, collage.findViewById(R.id.sticker), R.id.imageViewDrawFreehand, true);
    }

    /**
     * The dotted stroke is drawn before the pen stroke, so undo removes the pen line first and
     * redo brings back the dots first.
     */
    private static void drawTwoBrushes(Activity a, View view, int drawButton) {
        View panel = openPanel(a, drawButton);
        click(panel, "Blue");
        assertEquals(Color.BLUE, DrawColorPrefs.getDrawColor(a));
        // Both strokes are 120 px long around the centre, on rows 80 px apart, so neither touches
        // the other.
        int x0 = view.getWidth() / 2 - 60, x1 = x0 + 120, yDots = view.getHeight() / 2 - 40, yPen = yDots + 80;
        click(panel, "Dotted");
        drag(view, x0, yDots, x1, yDots);
        click(panel, "Pen");
        drag(view, x0, yPen, x1, yPen);

        Bitmap shot = render(view);
        // dots every two widths (15 px brush): blue on a dot, a gap half way to the next; the pen line has no gap
        assertEquals(Color.BLUE, shot.getPixel(x0 + 30, yDots));
        assertNotEquals(Color.BLUE, shot.getPixel(x0 + 15, yDots));
        assertEquals(Color.BLUE, shot.getPixel(x0 + 15, yPen));
        int dots = blue(shot, yDots, x0, x1), line = blue(shot, yPen, x0, x1);
        // Every pixel from x0 to x1 inclusive is blue on the pen row: 121 pixels.
        assertEquals(x1 - x0 + 1, line);
        // The dotted row must hold real dots (over 20 pixels) yet at least 30 fewer pixels than
        // the solid line.
        assertTrue(dots > 20 && dots < line - 30);

        a.findViewById(R.id.imageViewUndoClick).performClick();
        assertRows(view, yDots, dots, yPen, 0, x0, x1);
        a.findViewById(R.id.imageViewUndoClick).performClick();
        assertRows(view, yDots, 0, yPen, 0, x0, x1);
        a.findViewById(R.id.imageViewRedoClick).performClick();
        assertRows(view, yDots, dots, yPen, 0, x0, x1);
        a.findViewById(R.id.imageViewRedoClick).performClick();
        assertRows(view, yDots, dots, yPen, line, x0, x1);
    }

    private static void keepsKindAndSize(Activity a, View view, int drawButton, boolean closeButton) {
        View panel = openPanel(a, drawButton);
        click(panel, "Marker");
        SeekBar size = Screens.find(panel, SeekBar.class, null);
        // One key step on the size bar must leave its progress at 18.
        size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(18, size.getProgress());
        if (closeButton) {
            click(panel, "Close");
        } else {
            a.onBackPressed();
        }
        idle();
        // Whichever way it is closed, the panel has to leave the container empty, not just be
        // hidden.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.colorRelative)).getChildCount());

        // Opened from the brush-size button this time; it must show the size left by the closed
        // panel.
        View next = openPanel(a, R.id.imageViewBrushSize);
        assertEquals(18, Screens.find(next, SeekBar.class, null).getProgress());
        click(next, "Red");
        Bitmap before = render(view);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        drag(view, x - 50, y, x + 50, y);
        Bitmap after = render(view);
        // a marker of size 18 paints a band 1.6 times as wide: about 29 px across, in red over the ground
        int changed = 0;
        for (int row = 0; row < view.getHeight(); row++) {
            if (after.getPixel(x, row) != before.getPixel(x, row)) {
                changed++;
            }
        }
        assertTrue("band " + changed, changed >= 27 && changed <= 33);
        int c = after.getPixel(x, y);
        // The band's centre has to be mainly red; the limits leave room for blending with the
        // green background.
        assertTrue(Color.red(c) > 150 && Color.green(c) < Color.red(c) / 2 && Color.blue(c) < Color.red(c) / 2);
    }

    private static View openPanel(Activity a, int button) {
        a.findViewById(button).performClick();
        idle();
        ViewGroup host = a.findViewById(R.id.colorRelative);
        // Exactly one panel must be in the container, or an earlier panel was left behind.
        assertEquals(1, host.getChildCount());
        View panel = host.getChildAt(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    private static void assertRows(View view, int y1, int blue1, int y2, int blue2, int x0, int x1) {
        Bitmap shot = render(view);
        assertEquals(blue1, blue(shot, y1, x0, x1));
        assertEquals(blue2, blue(shot, y2, x0, x1));
    }

    /**
     * Counts exact matches only, so anti-aliased edge pixels in other shades are not counted.
     */
    private static int blue(Bitmap b, int y, int x0, int x1) {
        int n = 0;
        for (int x = x0; x <= x1; x++) {
            if (b.getPixel(x, y) == Color.BLUE) {
                n++;
            }
        }
        return n;
    }

    private static PasteActivity openPaste() throws Exception {
        return Screens.openPaste(png(new File(Environment.getExternalStorageDirectory(), "picked.png"), 200, 300, BG), null);
    }

    private static void click(View panel, String word) {
        View v = find(panel, word);
        assertNotNull(word, v);
        v.performClick();
        idle();
    }

    /** The view showing the word, or described by it (the colour swatches). */
    private static View find(View v, String word) {
        // Views that show no text are compared with an empty string; a missing content description
        // becomes the text "null", which no word used here matches.
        if (word.contentEquals(v instanceof TextView ? ((TextView) v).getText() : "") || word.contentEquals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        // Depth-first search over children, returning the first match in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
