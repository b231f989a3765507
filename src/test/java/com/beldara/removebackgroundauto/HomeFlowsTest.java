/*
 * Robolectric tests check where each button on HomeScreen, Start and Start2 leads. Buttons are
 * found by their label and clicked. The intents the activity recorded are then checked, and picker
 * or tab results are fed back through the shadow activity. Before each test, the final-image,
 * erase and original folders are deleted. This matters because the Edit and My creations buttons
 * route on which of these folders exist. The creation galleries are checked for newest-first
 * order, opening an item, delete on long press and their empty-folder warning.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.customgallery.GalleryActivity;
import com.beldara.removebackgroundauto.naturebackgrounds.FramesActivity;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.beldara.removebackgroundauto.tabswipenew.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Home, Start and Start2 routing, and the two creation galleries. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowsTest {

    private File finalDir;

    @Before
    public void clearFolders() {
        // Built by string concatenation from external storage, so it must match the folder the
        // paste gallery reads.
        finalDir = new File(Environment.getExternalStorageDirectory() + "/AutoBackgroundErase/AutoBackground_finalimage");
        deleteTree(finalDir);
        deleteTree(new File(StoragePaths.eraseDir));
        deleteTree(new File(StoragePaths.originalDir));
    }

    // ---- Home / Start / Start2 buttons

    @Test
    public void homeErasePicksPhotoThenOpensEraseScreen() {
        Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, "Erase background");
        // getNextStartedActivityForResult removes the intent from the queue, so later checks see
        // only newer starts.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), picker.intent.getComponent().getClassName());

        // receiveResult delivers the result as the picker would, with the path in the "path"
        // extra.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/a.png"));
        assertEraseCreate(shadowOf(home).getNextStartedActivity(), "/sdcard/a.png");

        // Back from the picker: nothing opens.
        click(home, "Erase background");
        picker = shadowOf(home).getNextStartedActivityForResult();
        // The queue is cleared so that the null check below sees only what the cancelled result
        // started.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homePastePicksPhotoThenOpensPasteScreen() {
        Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, "Paste photo");
        ShadowActivity.IntentForResult tab = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivityTab.class.getName(), tab.intent.getComponent().getClassName());
        // The tab screen is opened with request code 200.
        assertEquals(200, tab.requestCode);

        shadowOf(home).receiveResult(tab.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", "/sdcard/b.png").putExtra("licence", "cc-by"));
        assertPaste(shadowOf(home).getNextStartedActivity(), "/sdcard/b.png", "cc-by");
    }

    @Test
    public void homeCollageNatureAndHelp() {
        Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, "Create collage");
        assertCollage(shadowOf(home).getNextStartedActivity());
        click(home, "Nature backgrounds");
        assertEquals(FramesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, "Help");
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help starts a VIEW intent for a web address rather than an activity of the app.
        assertEquals("http://moreapps.example", help.getDataString());
    }

    @Test
    public void homeEditAndCreationsFollowTheFolders() {
        Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, "Edit");
        // With no erase folder, both Edit and My creations lead to Start.
        assertOpened(home, Start.class);
        click(home, "My creations");
        assertOpened(home, Start.class);

        // An empty erase folder is enough, since routing depends on the folder existing, not on
        // its contents.
        new File(StoragePaths.eraseDir).mkdirs();
        click(home, "Edit");
        assertOpened(home, EditGalleryActivity.class);
        click(home, "My creations");
        assertOpened(home, Start2.class);

        // Once the final-image folder exists as well, My creations leads to the paste gallery.
        finalDir.mkdirs();
        click(home, "My creations");
        assertOpened(home, PasteGallery.class);
    }

    @Test
    public void startButtons() {
        Activity start = Robolectric.buildActivity(Start.class).setup().get();
        click(start, "Create collage");
        assertCollage(shadowOf(start).getNextStartedActivity());
        click(start, "Nature backgrounds");
        assertOpened(start, FramesActivity.class);

        click(start, "Erase background");
        ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/c.png"));
        assertEraseCreate(shadowOf(start).getNextStartedActivity(), "/sdcard/c.png");
        // Start finishes itself after opening the erase screen, while Start2 below stays open
        // after opening paste.
        assertTrue(start.isFinishing());
    }

    @Test
    public void start2Buttons() {
        Activity start2 = Robolectric.buildActivity(Start2.class).setup().get();
        click(start2, "Create collage");
        assertCollage(shadowOf(start2).getNextStartedActivity());

        click(start2, "Paste photo");
        ShadowActivity.IntentForResult tab = shadowOf(start2).getNextStartedActivityForResult();
        assertEquals(MainActivityTab.class.getName(), tab.intent.getComponent().getClassName());
        shadowOf(start2).receiveResult(tab.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/d.png"));
        // No licence is sent in this result, so the paste intent carries a null licence.
        assertPaste(shadowOf(start2).getNextStartedActivity(), "/sdcard/d.png", null);
        assertFalse(start2.isFinishing());
    }

    // ---- creation galleries

    @Test
    public void editGalleryListsNewestFirstAndOpensInEditMode() throws Exception {
        // Names are a millisecond stamp plus eraseSuffix. The title below comes from this stamp,
        // not from the file date of 1000 or 5000.
        File older = png(new File(StoragePaths.eraseDir, "1500000000000" + StoragePaths.eraseSuffix + ".png"), 1000L);
        File newer = png(new File(StoragePaths.eraseDir, "1600000000000" + StoragePaths.eraseSuffix + ".png"), 5000L);
        // notes.txt is the newest file, yet the count of 2 shows it is not listed.
        png(new File(StoragePaths.eraseDir, "notes.txt"), 9000L);
        Activity gallery = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), ((GalleryItem) grid.getAdapter().getItem(0)).getPath());
        // The title is formatted with the default locale and time zone, as the gallery is expected
        // to do.
        assertEquals(new java.text.SimpleDateFormat("MMM dd hh:mm aaa").format(new java.util.Date(1600000000000L)),
                ((GalleryItem) grid.getAdapter().getItem(0)).getTitle());

        tapItem(grid, 1);
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EraseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), edit.getStringExtra("imgpath"));
        assertEquals("edit", edit.getStringExtra("mode"));
    }

    @Test
    public void editGalleryLongPressDeletesBothFilesOnlyWhenConfirmed() throws Exception {
        File erase = png(new File(StoragePaths.eraseDir, "1600000000000" + StoragePaths.eraseSuffix + ".png"), 5000L);
        File original = png(new File(StoragePaths.originalDir, "1600000000000" + StoragePaths.originalSuffix + ".png"), 5000L);
        Activity gallery = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);

        // Cancelling leaves both files. Confirming deletes the erase file and the original with
        // the same stamp.
        longPressItem(grid, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(erase.exists() && original.exists());

        longPressItem(grid, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(erase.exists());
        assertFalse(original.exists());
        assertEquals(gallery.getString(R.string.text_creation_photo_deleted), ShadowToast.getTextOfLatestToast());
        // After the only creation is deleted, the grid is hidden and the warning is shown.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textWarn).getVisibility());
    }

    @Test
    public void pasteGalleryListsNewestFirstAndShowsTheTappedCreation() throws Exception {
        png(new File(finalDir, "first.png"), 1000L);
        // second.png is dated later, so it is at position 0 and is the one opened.
        File newer = png(new File(finalDir, "second.png"), 8000L);
        Activity gallery = Robolectric.buildActivity(PasteGallery.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());

        tapItem(grid, 0);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PastePicture.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), open.getStringExtra("imgPath"));

        Activity picture = Robolectric.buildActivity(PastePicture.class, open).setup().get();
        ImageView shown = picture.findViewById(R.id.imagePicture);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // 0xFF00AA00 is the colour png() writes, so the paste picture shows the tapped file.
        assertEquals(0xFF00AA00, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void pasteGalleryWithoutCreationsShowsTheWarning() {
        Activity gallery = Robolectric.buildActivity(PasteGallery.class).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textWarn).getVisibility());
    }

    /** A file where a creations folder should be lists nothing; creations saved later bring the grid back. */
    @Test
    public void galleriesWarnOnAnUnlistableFolderAndShowTheGridOnceCreationsExist() throws Exception {
        File eraseDir = new File(StoragePaths.eraseDir);
        // A plain file at each folder path makes listing fail, and both galleries must fall back
        // to the warning.
        for (File f : new File[]{eraseDir, finalDir}) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        ActivityController<EditGalleryActivity> edit = Robolectric.buildActivity(EditGalleryActivity.class).setup();
        ActivityController<PasteGallery> paste = Robolectric.buildActivity(PasteGallery.class).setup();
        assertGridShown(edit.get(), false);
        assertGridShown(paste.get(), false);

        assertTrue(eraseDir.delete() && finalDir.delete());
        png(new File(eraseDir, "1600000000000" + StoragePaths.eraseSuffix + ".png"), 5000L);
        png(new File(finalDir, "first.png"), 1000L);
        // The activities are paused and resumed but not recreated, so the listing is expected to
        // refresh on resume.
        edit.pause().resume();
        paste.pause().resume();
        assertGridShown(edit.get(), true);
        assertGridShown(paste.get(), true);
    }

    // ---- helpers

    private static void assertGridShown(Activity gallery, boolean shown) {
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(shown ? View.VISIBLE : View.GONE, grid.getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, gallery.findViewById(R.id.textWarn).getVisibility());
        if (shown) {
            // Each folder holds exactly one creation at this point.
            assertEquals(1, grid.getAdapter().getCount());
        }
    }

    static void click(Activity activity, String word) {
        // The button is looked up by its label under the decor view. A missing label fails with
        // the word in the message.
        Button button = find(activity.getWindow().getDecorView(), Button.class, word);
        assertNotNull("no button " + word, button);
        assertTrue(button.performClick());
        idle();
    }

    static void tapItem(GridView grid, int position) {
        idle();
        // getChildAt takes an index among the visible children, hence subtracting the first
        // visible position. The row must already be laid out.
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", child);
        grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
        idle();
    }

    private static void longPressItem(GridView grid, int position) {
        idle();
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // performLongClick returns true only when a long-click listener handles it.
        assertTrue(child.performLongClick());
        idle();
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void assertEraseCreate(Intent erase, String path) {
        assertEquals(EraseActivity.class.getName(), erase.getComponent().getClassName());
        assertEquals(path, erase.getStringExtra("imgpath"));
        assertEquals("create", erase.getStringExtra("mode"));
        assertTrue(erase.getBooleanExtra("EXTRA_FROM_MAIN_SCREEN", false));
    }

    private static void assertPaste(Intent paste, String path, String licence) {
        assertEquals(PasteActivity.class.getName(), paste.getComponent().getClassName());
        assertEquals(path, paste.getStringExtra("imgpath"));
        // The path must also appear in the url extra.
        assertEquals(path, paste.getStringExtra("url"));
        assertEquals(licence, paste.getStringExtra("licence"));
    }

    private static void assertCollage(Intent collage) {
        assertEquals(StickerActivityFreeCollage.class.getName(), collage.getComponent().getClassName());
        assertEquals("", collage.getStringExtra("url"));
        // The defaults are the opposite of the expected values, so a missing iscut or iscollage
        // extra fails.
        assertFalse(collage.getBooleanExtra("iscut", true));
        assertTrue(collage.getBooleanExtra("iscollage", false));
    }

    /** Writes a small solid green PNG and dates it. */
    static File png(File file, long lastModified) throws Exception {
        // setLastModified returns false when the date cannot be set. The date decides the
        // newest-first order in the galleries and the picker.
        assertTrue(Screens.png(file, 20, 20, 0xFF00AA00).setLastModified(lastModified));
        return file;
    }
}
