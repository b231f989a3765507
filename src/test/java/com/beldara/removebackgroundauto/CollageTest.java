/*
 * Drives the free-form collage screen and its effects screen end to end under Robolectric, through
 * clicks, picker results and touches on the sticker view, then checks rendered pixels, dialogs,
 * started intents and written files. Images are single-colour PNGs written to external storage, so
 * a pixel sampled anywhere inside one must show that colour within a small tolerance. Each test
 * opens the collage either from the home screen or with the extras that another screen would send,
 * and waits for background work before asserting. The shared helpers at the bottom locate the
 * output folder, write test images and compare colours channel by channel.
 */
package com.beldara.removebackgroundauto;

import static com.beldara.removebackgroundauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldara.removebackgroundauto.collage.EffectFilters;
import com.beldara.removebackgroundauto.collage.EffectsActivity;
import com.beldara.removebackgroundauto.collage.EffectsView;
import com.beldara.removebackgroundauto.collage.PhotoSticker;
import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.collage.StickerViewFreeCollage;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.PhotoLicenseActivity;
import com.beldara.removebackgroundauto.overlay.BitmapSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    /**
     * 0.299*230 + 0.587*180 + 0.114*40 = 178.99, so a single-channel filter such as Blue turns
     * this photo into rgb(0, 0, 179), the value checked after filtering.
     */
    private static final int PHOTO = Color.rgb(230, 180, 40);   // luminance 179
    private static final int STICKER = Color.MAGENTA;

    @Test
    public void collageFromHome_photoMovedAndFiltered_stickerDeleted_textureChanged_saved() throws Exception {
        StickerActivityFreeCollage collage = openFromHome();
        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);

        // nothing on the canvas: Save only explains why
        collage.findViewById(R.id.imageViewSave).performClick();
        assertEquals(collage.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        // The folder may not exist yet, so the short-circuit keeps list() from being called on a
        // missing directory.
        assertFalse(outputFolder().exists() && outputFolder().list().length > 0);

        // the texture strip changes the background
        collage.findViewById(R.id.imageViewTexture).performClick();
        LinearLayout textures = collage.findViewById(R.id.containerTextures);
        // Eight swatches are expected; the clicks below use the second and the last, and the last
        // one is the texture later expected in the saved file.
        assertEquals(8, textures.getChildCount());
        textures.getChildAt(1).performClick();
        // Pixel (0, 0) lies outside any image, so it shows only the texture.
        assertColor(0x1565c0, render(view).getPixel(0, 0), 3);
        textures.getChildAt(7).performClick();
        assertColor(0xbdbdbd, render(view).getPixel(0, 0), 3);
        collage.findViewById(R.id.imageViewTextureDone).performClick();

        // a photo from the multi-photo picker
        collage.findViewById(R.id.imageViewOpenImage).performClick();
        Intent picker = shadowOf(collage).getNextStartedActivity();
        assertTrue(picker.getComponent().getClassName().endsWith("GalleryMultiSelectionActivity"));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(writePng("photo.png", 200, 150, PHOTO));
        // The multi-photo picker hands its paths back under the "arrayImage" key.
        shadowOf(collage).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", paths));
        waitUntil(() -> view.getImages().size() == 1);
        PhotoSticker photo = (PhotoSticker) view.getImages().get(0);

        // one finger drags it
        float x = photo.getCenterX(), y = photo.getCenterY();
        // Each step points toward the view's centre, so the 30 by 20 px drag keeps the photo's
        // centre inside the view whatever spot it was first placed on.
        float dx = x < view.getWidth() / 2f ? 30 : -30, dy = y < view.getHeight() / 2f ? 20 : -20;
        drag(view, x, y, x + dx, y + dy);
        assertEquals(x + dx, photo.getCenterX(), 0.5f);
        assertEquals(y + dy, photo.getCenterY(), 0.5f);
        x += dx;
        y += dy;
        assertColor(PHOTO, render(view).getPixel((int) x, (int) y), 3);

        // a tap offers delete/filter/cancel; Filter opens the effects screen on the photo's file
        drag(view, x, y, x, y);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        options.findViewById(R.id.imageViewFilterPhoto).performClick();
        Intent effectsIntent = shadowOf(collage).getNextStartedActivity();
        assertEquals(EffectsActivity.class.getName(), effectsIntent.getComponent().getClassName());
        // The effects screen reads the photo from "inputpath" and is expected to write its result
        // to "savepath".
        assertEquals(paths.get(0), effectsIntent.getStringExtra("inputpath"));
        String savePath = effectsIntent.getStringExtra("savepath");

        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, effectsIntent).setup().get();
        idle();
        EffectsView effectsView = effects.findViewById(R.id.sticker);
        Bitmap original = effectsView.getBitmap();
        LinearLayout effectList = effects.findViewById(R.id.containerCategory);
        // The third entry of the effect list is expected to be the Blue filter.
        assertEquals("Blue", ((TextView) effectList.getChildAt(2).findViewById(R.id.textView_cat_name)).getText().toString());
        effectList.getChildAt(2).performClick();
        // The check is by reference: the filter result has to be a new bitmap object, because the
        // original is left unchanged.
        waitUntil(() -> effectsView.getBitmap() != original);
        assertColor(Color.rgb(0, 0, 179), render(effectsView).getPixel(effectsView.getWidth() / 2, effectsView.getHeight() / 2), 2);
        effects.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        assertTrue(effects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(effects).getResultCode());
        Bitmap written = BitmapFactory.decodeFile(savePath);
        assertNotNull(written);
        // The decoded file is checked with a wider tolerance (8) than the on-screen filter result
        // (2).
        assertColor(Color.rgb(0, 0, 179), written.getPixel(written.getWidth() / 2, written.getHeight() / 2), 8);

        // the collage shows the filtered photo in the same place
        shadowOf(collage).receiveResult(effectsIntent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, view.getImages().size());
        // The same PhotoSticker object stays in the list, now pointing at the filtered file, so
        // its position from the drag is kept.
        assertEquals(savePath, photo.getSourcePath());
        assertColor(Color.rgb(0, 0, 179), render(view).getPixel((int) x, (int) y), 8);

        // a sticker from the sticker picker asks before it is deleted
        collage.findViewById(R.id.imageViewSticker).performClick();
        Intent stickers = shadowOf(collage).getNextStartedActivity();
        ArrayList<String> stickerPaths = new ArrayList<>();
        stickerPaths.add(writePng("sticker.png", 40, 40, STICKER));
        // The sticker picker returns its paths under a different key, "StickerpathList".
        shadowOf(collage).receiveResult(stickers, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", stickerPaths));
        waitUntil(() -> view.getImages().size() == 2);
        BitmapSticker sticker = (BitmapSticker) view.getImages().get(1);
        float sx = sticker.getCenterX(), sy = sticker.getCenterY();
        assertColor(STICKER, render(view).getPixel((int) sx, (int) sy), 3);
        drag(view, sx, sy, sx, sy);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Tapping a sticker must open its own yes/no prompt, not the photo's delete/filter/cancel
        // dialog.
        assertNotSame(options, prompt);
        assertTrue(view.getImages().contains(sticker));
        // The sticker stays in the list until Yes is clicked, and Yes also dismisses the prompt.
        prompt.findViewById(R.id.buttonDialogYes).performClick();
        assertFalse(view.getImages().contains(sticker));
        assertFalse(prompt.isShowing());

        // Save writes a PNG showing the texture and the filtered photo, without the sticker; the texture
        // touches every edge, so the file keeps the collage's whole size, last column and row included
        collage.findViewById(R.id.imageViewSave).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // Saving runs behind a progress dialog, so the file is only looked for after that dialog
        // closes.
        waitUntil(() -> !saving.isShowing());
        assertEquals(1, outputFolder().list().length);
        Bitmap saved = BitmapFactory.decodeFile(outputFolder().listFiles()[0].getPath());
        assertTrue(outputFolder().listFiles()[0].getName().endsWith(".png"));
        assertColor(0xbdbdbd, saved.getPixel(0, 0), 3);
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());
        Bitmap shown = render(view);
        // Comparing the bottom-right pixel of screen and file checks that the last column and row
        // were written as well.
        assertEquals(shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1), saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1));
        assertColor(Color.rgb(0, 0, 179), saved.getPixel((int) x, (int) y), 8);
        int where = saved.getPixel((int) sx, (int) sy);
        // Magenta is full red and blue with no green, so a strong red and blue with little green
        // at the sticker's old centre would mean it was saved.
        assertFalse("the deleted sticker is gone", Color.red(where) > 200 && Color.green(where) < 50 && Color.blue(where) > 200);
    }

    @Test
    public void collageRefusesMoreThanFifteenPhotos() throws Exception {
        StickerActivityFreeCollage collage = openFromHome();
        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);
        collage.findViewById(R.id.imageViewOpenImage).performClick();
        Intent picker = shadowOf(collage).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        String path = writePng("p.png", 60, 40, PHOTO);
        for (int i = 0; i < 15; i++) {
            paths.add(path);
        }
        shadowOf(collage).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", paths));
        // The same file is added 15 times; the count of images, not distinct paths, is what
        // reaches the limit.
        waitUntil(() -> view.getImages().size() == 15);

        collage.findViewById(R.id.imageViewOpenImage).performClick();
        // At the limit no picker activity is started at all; only the limit toast appears.
        assertNull(shadowOf(collage).getNextStartedActivity());
        assertEquals(collage.getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void natureCollageShowsTheChosenFrame() throws Exception {
        ArrayList<String> frames = new ArrayList<>();
        frames.add(writePng("frame0.png", 90, 160, Color.RED));
        frames.add(writePng("frame1.png", 90, 160, Color.rgb(0, 128, 128)));
        // as FrameSelectionScreen starts it for a portrait frame
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StickerActivityFreeCollage.class);
        // Index 1 selects the teal frame, so finding teal instead of red shows the index, not the
        // first list entry, was used.
        intent.putExtra("frameindex", 1);
        intent.putExtra("isCollage", false);
        intent.putExtra("isNatureCollage", true);
        intent.putExtra("isLandscape", false);
        intent.putExtra("filePath", frames.get(1));
        intent.putStringArrayListExtra("filePathList", frames);
        StickerActivityFreeCollage collage = Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
        idle();
        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);

        // For a nature collage the texture button is hidden.
        assertEquals(View.GONE, collage.findViewById(R.id.layout_texture_btn).getVisibility());
        Bitmap shot = render(view);
        assertColor(Color.rgb(0, 128, 128), shot.getPixel(view.getWidth() / 2, view.getHeight() / 2), 3);
        // Sampling near the corner as well as at the centre shows the frame covers the whole view.
        assertColor(Color.rgb(0, 128, 128), shot.getPixel(3, 3), 3);
    }

    @Test
    public void flickrPhotoIsTheBackgroundAndItsLicenceOpens() throws Exception {
        String photo = writePng("flickr.png", 160, 120, Color.rgb(40, 90, 200));
        // as FlickrActivity starts it after downloading a photo
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StickerActivityFreeCollage.class);
        // Here "url" carries a local file path rather than a web address.
        intent.putExtra("url", photo);
        intent.putExtra("iscut", false);
        intent.putExtra("isCollage", false);
        intent.putExtra("isGallery", true);
        intent.putExtra("isNatureCollage", true);
        intent.putExtra("isLandscape", true);
        intent.putExtra("license", "https://www.flickr.com/photos/someone/1");
        StickerActivityFreeCollage collage = Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);
        // The background image loads asynchronously, so the test waits for the texture before
        // sampling the centre.
        waitUntil(() -> view.getTexture() != null);
        assertColor(Color.rgb(40, 90, 200), render(view).getPixel(view.getWidth() / 2, view.getHeight() / 2), 3);

        View licence = collage.findViewById(R.id.licenseView);
        assertEquals(View.VISIBLE, licence.getVisibility());
        licence.performClick();
        Intent started = shadowOf(collage).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), started.getComponent().getClassName());
        // The licence string is passed through unchanged to the licence screen.
        assertEquals("https://www.flickr.com/photos/someone/1", started.getStringExtra("license"));
    }

    @Test
    public void effectFiltersColourEachPixelAndLeaveTheSourceAlone() {
        Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.argb(255, 100, 150, 200));
        src.setPixel(1, 0, Color.argb(128, 255, 255, 255));
        // 140.75 rounds to 141; the single-channel filters put this grey value into one channel
        // and zero into the other two.
        int lum = 141; // 0.299*100 + 0.587*150 + 0.114*200 = 140.75

        Bitmap sepia = EffectFilters.applySepia(src);
        // Expected values match the common sepia weights, e.g. red = 0.393*100 + 0.769*150 +
        // 0.189*200 = 192.45 and blue = 0.272*100 + 0.534*150 + 0.131*200 = 133.5.
        assertColor(Color.rgb(192, 171, 134), sepia.getPixel(0, 0), 1);
        // For white, red (1.351*255) and green (1.203*255) go past 255 and are clamped, while blue
        // is 0.937*255 = 238.9, so 239.
        assertColor(Color.rgb(255, 255, 239), sepia.getPixel(1, 0), 1); // red and green clamped
        // Alpha 128 of the half-transparent pixel must pass through the filter unchanged.
        assertEquals(128, Color.alpha(sepia.getPixel(1, 0)));
        assertColor(Color.rgb(lum, lum, lum), EffectFilters.applyBlackWhite(src).getPixel(0, 0), 1);
        assertColor(Color.rgb(0, 0, lum), EffectFilters.applyBlue(src).getPixel(0, 0), 1);
        assertColor(Color.rgb(0, lum, 0), EffectFilters.applyGreen(src).getPixel(0, 0), 1);
        Bitmap red = EffectFilters.applyRed(src);
        assertColor(Color.rgb(lum, 0, 0), red.getPixel(0, 0), 1);
        assertEquals(128, Color.alpha(red.getPixel(1, 0)));

        // Each filter must return a new bitmap of the same size and leave the source's pixels as
        // they were, including alpha.
        assertNotSame(src, red);
        assertEquals(2, red.getWidth());
        assertEquals(1, red.getHeight());
        assertEquals(Color.argb(255, 100, 150, 200), src.getPixel(0, 0));
        assertEquals(Color.argb(128, 255, 255, 255), src.getPixel(1, 0));
    }

    @Test
    public void pickedPhotosAndStickersJoinTheViewOnTheUiThread() throws Exception {
        StickerActivityFreeCollage collage = openFromHome();
        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);
        // From here on, background tasks complete on their own thread, so the UI-thread part is
        // all that idle() still has to run.
        runTasksToEndOnOwnThread();
        int[] buttons = {R.id.imageViewOpenImage, R.id.imageViewSticker};
        String[] keys = {"arrayImage", "StickerpathList"};
        for (int i = 0; i < 2; i++) {
            collage.findViewById(buttons[i]).performClick();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(writePng("pick" + i + ".png", 40, 40, PHOTO));
            shadowOf(collage).receiveResult(shadowOf(collage).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(keys[i], paths));
            // Right after the result is received, the count must still be i: the new image is not
            // added by the worker itself but only once the main thread runs its queued work.
            assertEquals("the worker left the view's list alone", i, view.getImages().size());
            idle();
            assertEquals(i + 1, view.getImages().size());
        }
    }

    @Test
    public void applyColorsWithoutFlagPlacesTheLastStickerPastAPhoto() throws Exception {
        StickerActivityFreeCollage collage = openFromHome();
        StickerViewFreeCollage view = collage.findViewById(R.id.sticker);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        BitmapSticker below = new BitmapSticker(bitmap, collage.getResources());
        BitmapSticker last = new BitmapSticker(bitmap, collage.getResources());
        view.addImage(new PhotoSticker(bitmap, collage.getResources()));
        view.addImage(below);
        view.addImage(last);
        // Two offsets of 10 and 20 with the flag false; only the last sticker is expected to move.
        view.applyColors(collage, false, new int[]{10, 20});
        // 30 and 40 are the offsets 10 and 20 each added to 20, half the side of the 40 px bitmap;
        // the sticker below keeps centre x 0.
        assertEquals(30, last.getCenterX(), 0.5f);
        assertEquals(40, last.getCenterY(), 0.5f);
        assertEquals(0, below.getCenterX(), 0);
    }

    @Test
    public void effectsDoneCancelsWhenTheImageCannotBeWritten() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EffectsActivity.class);
        intent.putExtra("inputpath", writePng("in.png", 60, 40, PHOTO));
        // The "missing" folder is never created, so the effects screen cannot write its output
        // there and must finish with RESULT_CANCELED.
        intent.putExtra("savepath", new File(Environment.getExternalStorageDirectory(), "missing/out.jpeg").getPath());
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        effects.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        assertTrue(effects.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(effects).getResultCode());
    }

    // --- helpers ---

    private static StickerActivityFreeCollage openFromHome() throws Exception {
        // The collage is reached as a user would: the home button is found by its visible text,
        // and the intent it starts is used to build the collage activity.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        View button = find(home.getWindow().getDecorView(), TextView.class, home.getString(R.string.home_create_collage));
        assertNotNull(button);
        button.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerActivityFreeCollage.class.getName(), intent.getComponent().getClassName());
        StickerActivityFreeCollage collage = Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
        // Lets posted layout and loading work finish so the sticker view has its size before tests
        // use it.
        idle();
        return collage;
    }

    private static File outputFolder() {
        // The collage is expected to save its PNGs into this folder under external storage.
        return new File(Environment.getExternalStorageDirectory() + "/AutoBackgroundErase/AutoBackground_finalimage");
    }

    private static String writePng(String name, int w, int h, int color) throws Exception {
        // The returned path is what the picker results and effect extras carry.
        return png(new File(Environment.getExternalStorageDirectory(), name), w, h, color).getPath();
    }

    /**
     * Compares red, green and blue only, ignoring alpha; any channel off by more than the
     * tolerance fails with both colours shown as six hex digits.
     */
    private static void assertColor(int expected, int actual, int tolerance) {
        int[] e = {Color.red(expected), Color.green(expected), Color.blue(expected)};
        int[] a = {Color.red(actual), Color.green(actual), Color.blue(actual)};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(e[i] - a[i]) > tolerance) {
                fail(String.format("expected #%06X but was #%06X", expected & 0xffffff, actual & 0xffffff));
            }
        }
    }
}
