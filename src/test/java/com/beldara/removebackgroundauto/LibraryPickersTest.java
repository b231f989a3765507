/*
 * Drives the two editors, the paste editor and the free collage, through the text-art, sticker and
 * gallery pickers. Each test clicks the editor's button and takes the intent it started. It then
 * builds the picker activity from that same intent, works the picker, and passes the picker's
 * result intent back with receiveResult. Last it checks how many images the editor's sticker view
 * holds. The request intent is kept and reused for receiveResult, so the result reaches the editor
 * as the answer to its own request. The helpers find views in the decor view by type and label,
 * and each click or tap is followed by idle() so the main looper runs its posted work.
 */
package com.beldara.removebackgroundauto;

import static com.beldara.removebackgroundauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.beldara.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.beldara.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.beldara.removebackgroundauto.collage.CollageBitmapCache;
import com.beldara.removebackgroundauto.collage.PhotoSticker;
import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.collage.StickerViewFreeCollage;
import com.beldara.removebackgroundauto.views.StickerView;
import com.beldara.textartlib.TextArtIntentExtras;
import com.beldara.textartlib.TextArtLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The text-art, sticker and multi-photo pickers (library stand-ins), as the two editors open them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPickersTest {

    @Test
    public void pasteTextArtComesBackAsTransparentTexturedSticker() throws Exception {
        PasteActivity paste = openPaste();
        paste.findViewById(R.id.imgView_addtext).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so it can be read only
        // once.
        Intent request = shadowOf(paste).getNextStartedActivity();
        assertEquals(TextArtLibActivity.class.getName(), request.getComponent().getClassName());

        TextArtLibActivity textArt = Robolectric.buildActivity(TextArtLibActivity.class, request).setup().get();
        Intent result = typeAndDone(textArt, "Hi");
        // The picker's result carries the path of the rendered PNG under the key "textimgurl".
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("textimgurl"));
        // The top-left corner lies outside the letters and must stay fully transparent.
        assertEquals(Color.TRANSPARENT, png.getPixel(0, 0));
        // the letters are filled with the texture the host passed as the text colour
        Bitmap texture = BitmapFactory.decodeResource(paste.getResources(), request.getIntExtra(TextArtIntentExtras.EXTRA_TEXT_COLOR, 0));
        int[] xy = firstOpaquePixel(png);
        // The texture repeats across the image, so the letter pixel at (x, y) matches the texture
        // at (x mod width, y mod height). For example, x = 130 on a 64-wide texture reads column
        // 2. The alpha is forced to 0xff because the found pixel is fully opaque.
        assertEquals(texture.getPixel(xy[0] % texture.getWidth(), xy[1] % texture.getHeight()) | 0xff000000, png.getPixel(xy[0], xy[1]));

        StickerView view = paste.findViewById(R.id.stickerView);
        // The result comes back against the same request intent the editor started, then idle()
        // lets the editor add the sticker.
        shadowOf(paste).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, view.getImages().size());
    }

    @Test
    public void collageTextArtRefusesEmptyTextThenAddsTheTypedOne() throws Exception {
        StickerActivityFreeCollage collage = openCollage();
        collage.findViewById(R.id.imageViewAddText).performClick();
        Intent request = shadowOf(collage).getNextStartedActivity();
        TextArtLibActivity textArt = Robolectric.buildActivity(TextArtLibActivity.class, request).setup().get();

        // Pressing Done with an empty field must only toast and leave the picker open.
        clickWord(textArt, "Done");
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast());
        assertFalse(textArt.isFinishing());

        Intent result = typeAndDone(textArt, "Hello\nthere");
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("textimgurl"));
        // The bottom-right corner is below and right of the text, so its alpha must be 0.
        assertEquals(0, Color.alpha(png.getPixel(png.getWidth() - 1, png.getHeight() - 1)));
        // A height above a quarter of the width is taken as the sign that the newline produced a
        // second line of text.
        assertTrue(png.getHeight() > png.getWidth() / 4); // two lines

        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);
        // The count is read first so the check does not depend on what the collage holds when it
        // opens.
        int before = view.getImages().size();
        shadowOf(collage).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals(before + 1, view.getImages().size());
    }

    @Test
    public void pickedStickersComeBackAsStickersOnPaste() throws Exception {
        PasteActivity paste = openPaste();
        paste.findViewById(R.id.imgView_addsticker).performClick();
        // The sticker picker is started for a result, so the intent is read from the for-result
        // record.
        Intent request = shadowOf(paste).getNextStartedActivityForResult().intent;
        assertEquals(StickerCategoryActivity.class.getName(), request.getComponent().getClassName());
        StickerCategoryActivity picker = Robolectric.buildActivity(StickerCategoryActivity.class, request).setup().get();

        // Done with nothing ticked is refused with a toast before any tile is tapped.
        clickWord(picker, "Done");
        assertEquals("Pick at least one sticker", ShadowToast.getTextOfLatestToast());
        GridView grid = findGrid(picker.getWindow().getDecorView());
        // Tiles 0 and 1 are ticked, then 1 is tapped again; only tile 0 stays selected from the
        // first category.
        tapItem(grid, 0);
        tapItem(grid, 1);
        tapItem(grid, 1); // a second tap unticks
        // Switching category keeps the earlier pick, so after tile 2 here the result holds one
        // path from each category, in tap order.
        clickWord(picker, "Triangles");
        tapItem(grid, 2);
        clickWord(picker, "Done");

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<String> paths = result.getStringArrayListExtra("StickerpathList");
        assertEquals(2, paths.size());
        assertTrue(paths.get(0).endsWith("circles_red.png"));
        assertTrue(paths.get(1).endsWith("triangles_blue.png"));
        // The circle sticker must decode through the collage cache to an opaque red centre and a
        // transparent corner.
        Bitmap circle = CollageBitmapCache.getInstance().loadBitmap(paths.get(0));
        assertEquals(0xFFE53935, circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2));
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));

        StickerView view = paste.findViewById(R.id.stickerView);
        shadowOf(paste).receiveResult(request, Activity.RESULT_OK, result);
        // The stickers arrive after the result is handled, so the test polls for two images
        // instead of asserting at once.
        waitUntil(() -> view.getImages().size() == 2);
    }

    @Test
    public void collageGalleryTicksUpToTheMaximumAndReturnsPhotosAsPhotoStickers() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Six images go into the DCIM camera folder and five into a Pictures subfolder, 11 in all,
        // each a distinct colour.
        for (int i = 0; i < 6; i++) png(new File(dcim, "Camera/p" + i + ".jpg"), 40, 30, Color.rgb(40 * i, 90, 200));
        for (int i = 6; i < 11; i++) png(new File(pictures, "Saved/p" + i + ".png"), 40, 30, Color.rgb(20 * i, 200, 60));
        // The text file is not an image, which is why the grid below counts 11 items, not 12.
        new File(pictures, "notes.txt").createNewFile();

        StickerActivityFreeCollage collage = openCollage();
        collage.findViewById(R.id.imageViewOpenImage).performClick();
        Intent request = shadowOf(collage).getNextStartedActivity();
        assertEquals(GalleryMultiSelectionActivity.class.getName(), request.getComponent().getClassName());
        GalleryMultiSelectionActivity gallery = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, request).setup().get();
        GridView grid = findGrid(gallery.getWindow().getDecorView());
        assertEquals(11, grid.getAdapter().getCount());

        // Ten ticks reach the maximum; the next tap must be refused.
        for (int i = 0; i < 10; i++) tapItem(grid, i);
        // Clearing the toasts means the toast checked next can only come from the refused eleventh
        // tap.
        ShadowToast.reset();
        tapItem(grid, 10);
        assertEquals(collage.getString(R.string.max_image_range), ShadowToast.getTextOfLatestToast());
        tapItem(grid, 0);  // untick one, then the eleventh fits
        tapItem(grid, 10);
        clickWord(gallery, "Done");

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        List<String> paths = result.getStringArrayListExtra("arrayImage");
        // Ten paths come back: item 0 was unticked and item 10 took its place.
        assertEquals(10, paths.size());
        assertFalse(paths.contains(grid.getAdapter().getItem(0)));
        assertTrue(paths.contains(grid.getAdapter().getItem(10)));

        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);
        // Each returned photo must become a PhotoSticker, and loading is waited for until all ten
        // are shown.
        shadowOf(collage).receiveResult(request, Activity.RESULT_OK, result);
        waitUntil(() -> view.getImages().size() == 10);
        assertTrue(view.getImages().get(0) instanceof PhotoSticker);
    }

    // --- helpers ---

    private static PasteActivity openPaste() throws Exception {
        // Writes a 40×30 light-grey image as the background file, then opens the paste editor on
        // that path through Screens.openPaste.
        return Screens.openPaste(png(new File(Environment.getExternalStorageDirectory(), "pickers/background.png"), 40, 30, Color.LTGRAY), null);
    }

    /**
     * Types the text into the first EditText in the window and presses Done. It then asserts that
     * the picker finished with RESULT_OK and that the file named by "textimgurl" exists. Callers
     * rely on those checks before they decode that file.
     */
    private static Intent typeAndDone(Activity textArt, String text) {
        EditText edit = find(textArt.getWindow().getDecorView(), EditText.class, null);
        edit.setText(text);
        clickWord(textArt, "Done");
        assertTrue(textArt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(textArt).getResultCode());
        Intent result = shadowOf(textArt).getResultIntent();
        assertTrue(new File(result.getStringExtra("textimgurl")).isFile());
        return result;
    }

    /**
     * Scans row by row from the top-left and returns the first pixel with alpha 255, so
     * half-transparent edge pixels are passed over. It throws an AssertionError if the bitmap has
     * no fully opaque pixel.
     */
    private static int[] firstOpaquePixel(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) return new int[]{x, y};
        throw new AssertionError("no opaque pixel");
    }

    private static void clickWord(Activity activity, String word) {
        // Finds a TextView in the window by its label; the assertion message is the word itself,
        // so a failure names the missing label.
        View view = find(activity.getWindow().getDecorView(), TextView.class, word);
        assertNotNull(word, view);
        view.performClick();
        idle();
    }

    private static GridView findGrid(View root) {
        // A null label makes find match the first GridView regardless of its text.
        return find(root, GridView.class, null);
    }

    private static void tapItem(GridView grid, int position) {
        // The grid keeps child views only for visible rows, so the child index is the position
        // minus the first visible position. For example, position 10 with row 0 first visible
        // gives child 10.
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // The position is also passed as the item id; idle() then runs any toast or adapter update
        // the click posted.
        grid.performItemClick(child, position, position);
        idle();
    }
}
