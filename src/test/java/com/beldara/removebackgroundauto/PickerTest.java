/*
 * Robolectric tests for the background picker. Each test reaches MainActivityTab through the home
 * screen: it clicks the "Paste photo" text, requires request code 200 and builds the picker from
 * that exact intent. It then drives the gallery, web search and backgrounds tabs. StubServer is
 * started before every test, and expected images and category names are read from files under
 * stubs/stubserver/data, so changing that data changes what the tests expect. A successful pick
 * finishes the activity with RESULT_OK and a path extra, plus a licence extra for web photos;
 * await polls with idle for up to 30 seconds while downloads and loaders run.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldara.removebackgroundauto.http.HttpHelper;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.Photo;
import com.beldara.removebackgroundauto.tabswipenew.MainActivityTab;
import com.beldara.removebackgroundauto.webimages.FetchConditions;
import com.beldara.removebackgroundauto.webimages.WebImagesLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The background picker (tabswipenew.MainActivityTab), opened from the home screen's "Paste photo" as the
 * app opens it, against the stand-in servers (stubs/stubserver): every expected image and name is read
 * from the server's own data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Resolved against the working directory of the test run; the server's data folder, read here
     * for expected images and category file names.
     */
    private static final File DATA = new File("stubs/stubserver/data");

    @Before
    public void server() {
        // Runs before each test so every picker built in it can reach the server.
        StubServer.start();
    }

    @Test
    public void galleryTabReturnsTheTappedDevicePhoto() throws Exception {
        // A 30 by 20 photo in the public Pictures folder; the gallery grid's first item is
        // expected to be this photo.
        File photo = png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png"), 30, 20, 0);
        MainActivityTab picker = openPicker();
        GridView grid = picker.findViewById(R.id.gridPhotos);
        // performItemClick needs a row view; getView with no convertView builds one for position
        // 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        String path = pickedPath(picker);
        assertEquals(photo.getPath(), path);
        // Width 30 confirms that the returned path holds the photo written above.
        assertEquals(30, BitmapFactory.decodeFile(path).getWidth());
        // A device photo comes back without a licence extra.
        assertNull(shadowOf(picker).getResultIntent().getStringExtra("licence"));
    }

    @Test
    public void webSearchFindsTheTitleWordAndReturnsThePhotoWithItsLicence() {
        // Both the thumbnail and the download are compared with this data file through sameImage.
        Bitmap expected = BitmapFactory.decodeFile(new File(DATA, "flickr/Red_Sunset_Beach.png").getPath());
        MainActivityTab picker = openPicker();
        picker.findViewById(R.id.webSearchTab).performClick();
        GridView grid = search(picker, "sunset");

        // only the photo with that word in its title, shown with its _q thumbnail
        assertEquals(1, grid.getAdapter().getCount());
        Photo photo = (Photo) grid.getAdapter().getItem(0);
        assertEquals("Red Sunset Beach", photo.getTitle());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Red Sunset Beach", ((TextView) row.findViewById(R.id.text)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.image);
        // The thumbnail loads off the main thread; polls until the drawable is a bitmap matching
        // the data image.
        await(() -> sameImage(bitmapOf(thumbnail.getDrawable()), expected));

        // a tap downloads the _c image and returns it with the photo's page
        grid.performItemClick(row, 0, 0);
        String path = pickedPath(picker);
        // The downloaded background is written to fbsource.png at the root of external storage,
        // and that path is returned.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "fbsource.png").getPath(), path);
        assertTrue(sameImage(BitmapFactory.decodeFile(path), expected));
        // The licence is the photo's page URL built from its owner and id, ending in a slash.
        assertEquals("https://www.flickr.com/photos/" + photo.getOwner() + "/" + photo.getId() + "/",
                shadowOf(picker).getResultIntent().getStringExtra("licence"));
    }

    @Test
    public void searchTextRules() {
        MainActivityTab picker = openPicker();
        picker.findViewById(R.id.webSearchTab).performClick();
        TextView noResults = picker.findViewById(R.id.textWarn2);

        // the button refuses empty text with its toast and starts no search
        picker.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter some text to search.", ShadowToast.getTextOfLatestToast());
        // No progress dialog was ever created, so no search began.
        assertNull(ShadowProgressDialog.getLatestDialog());

        // a word no title holds: an empty grid and the "no photos" note
        GridView grid = search(picker, "zebra");
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, noResults.getVisibility());

        // the keyboard's Go sends even empty text; the server finds nothing for it
        search(picker, "sunset");
        // A search with results hides the note again, so the later VISIBLE check shows the empty
        // query set it.
        assertEquals(View.GONE, noResults.getVisibility());
        EditText input = picker.findViewById(R.id.txtViewSearch);
        // search() is not used here because it clicks the button, which refuses empty text; the
        // editor action sends the query instead.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        await(() -> grid.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, noResults.getVisibility());
    }

    @Test
    public void backgroundsTabListsEachCategoryAndReturnsTheTappedImage() {
        MainActivityTab picker = openPicker();
        View tab = picker.findViewById(R.id.topBackgroundTab);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        GridView grid = picker.findViewById(R.id.gridview_web_images);
        // Forests is the category shown first; the grid's entry names must equal that data
        // folder's file names, sorted case-insensitively.
        await(() -> imageNames(grid).equals(dataNames("forests")));

        picker.findViewById(R.id.imageButtonNature).performClick();
        await(() -> imageNames(grid).equals(dataNames("nature")));
        List<String> names = imageNames(grid);
        // Taps position 1 and compares the download with the data file of the same name.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        String path = pickedPath(picker);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "fbsource.png").getPath(), path);
        assertTrue(sameImage(BitmapFactory.decodeFile(path),
                BitmapFactory.decodeFile(new File(DATA, "topbackgrounds/nature/" + names.get(1)).getPath())));
        assertNull(shadowOf(picker).getResultIntent().getStringExtra("licence"));
    }

    @Test
    public void categoriesAreFetchedOnlyWithNetworkAndImageLoader() {
        MainActivityTab picker = openPicker();
        ConnectivityManager connectivity = (ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network canFetch is false, and opening the tab shows the check-internet
        // message with the grid hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(FetchConditions.canFetch(picker));
        picker.findViewById(R.id.topBackgroundTab).performClick();
        TextView message = picker.findViewById(R.id.textview_msg);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(picker.getString(R.string.lable_check_internet), message.getText().toString());
        GridView grid = picker.findViewById(R.id.gridview_web_images);
        assertEquals(View.GONE, grid.getVisibility());

        // network back, image loader gone: still nothing is fetched
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(FetchConditions.canFetch(picker));
        assertTrue(FetchConditions.isReady());
        // Destroying the shared ImageLoader makes isReady false though the network is back; the
        // Taj button then only shows the fetching message and leaves the grid without an adapter.
        ImageLoader.getInstance().destroy();
        assertFalse(FetchConditions.isReady());
        picker.findViewById(R.id.imageButtonTaj).performClick();
        await(() -> message.getText().toString().equals(picker.getString(R.string.lable_fetching_image)));
        assertEquals(View.GONE, grid.getVisibility());
        assertNull(grid.getAdapter());
    }

    @Test
    public void cutModeHasNoBackgroundsTab() {
        // With isCutSelected true the tab is hidden, and clicking it anyway leaves no web-images
        // grid in the layout.
        MainActivityTab picker = Robolectric.buildActivity(MainActivityTab.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityTab.class).putExtra("isCutSelected", true)).setup().get();
        View tab = picker.findViewById(R.id.topBackgroundTab);
        assertEquals(View.GONE, tab.getVisibility());
        tab.performClick();
        assertNull(picker.findViewById(R.id.gridview_web_images));
    }

    @Test
    public void anImagePickForAnotherAppAndACutResultReturnTheirImageAndFinish() throws Exception {
        File photo = png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png"), 30, 20, 0);
        MainActivityTab picker = Robolectric.buildActivity(MainActivityTab.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityTab.class).setType("image/*")).setup().get();
        GridView grid = picker.findViewById(R.id.gridPhotos);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(picker).getResultIntent().getData());

        MainActivityTab cut = openPicker();
        // A result for request code 300 carrying a path finishes the picker at once, with that
        // file's Uri as data.
        shadowOf(cut).callOnActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(cut).getResultIntent().getData());
    }

    @Test
    public void failuresAreNotDeliveredAsResults() {
        // a request that fails after one that succeeded gives null, not the earlier answer
        HttpHelper http = new HttpHelper();
        // The first host is served and the second is not; the second call must return null instead
        // of the earlier body.
        assertNotNull(http.request("http://wallpapers.example/topbackgrounds/nature.json", 1));
        assertNull(http.request("http://offline.example/topbackgrounds/nature.json", 1));

        // the picked background cannot be written (a folder holds its name): no path is returned
        assertTrue(new File(Environment.getExternalStorageDirectory(), "fbsource.png").mkdirs());
        MainActivityTab picker = openPicker();
        picker.findViewById(R.id.topBackgroundTab).performClick();
        GridView grid = picker.findViewById(R.id.gridview_web_images);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Waits until the latest progress dialog has closed, then requires the picker to be still
        // open.
        await(() -> ShadowProgressDialog.getLatestDialog() != null && !ShadowProgressDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
    }

    // ---- helpers

    private static MainActivityTab openPicker() {
        // Goes through the home screen so the picker gets the same intent the app builds.
        Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        clickText(home.getWindow().getDecorView(), home.getString(R.string.home_paste_photo));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The home screen starts the picker with request code 200.
        assertEquals(200, started.requestCode);
        return Robolectric.buildActivity(MainActivityTab.class, started.intent).setup().get();
    }

    /**
     * Depth-first search for a TextView whose text equals the string; it returns performClick's
     * result, so a view that reports no click lets the search go on to later views.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types the words, taps the search button and waits for the grid to get its results. */
    private static GridView search(MainActivityTab picker, String words) {
        GridView grid = picker.findViewById(R.id.gridView);
        // The adapter held before the click; waiting for a different, non-null one makes a
        // repeated search wait for its own results, not the previous ones.
        Object before = grid.getAdapter();
        ((EditText) picker.findViewById(R.id.txtViewSearch)).setText(words);
        picker.findViewById(R.id.btnSearch).performClick();
        await(() -> grid.getAdapter() != null && grid.getAdapter() != before);
        return grid;
    }

    private static String pickedPath(Activity picker) {
        // Waits for the picker to finish, then requires RESULT_OK and a non-null path extra.
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("path");
        assertNotNull(path);
        return path;
    }

    private static List<String> imageNames(GridView grid) {
        List<String> names = new ArrayList<>();
        WebImagesLoader.ImageGridAdapter adapter = (WebImagesLoader.ImageGridAdapter) grid.getAdapter();
        // A null adapter gives an empty list, which never equals a category's names.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(adapter.getEntry(i).imageUrl);
        }
        return names;
    }

    private static List<String> dataNames(String category) {
        String[] names = new File(DATA, "topbackgrounds/" + category).list();
        // The case-insensitive sort is the order the grid is expected to show.
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        return Arrays.asList(names);
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Same size and the same colour in the middle as the server's data image. */
    private static boolean sameImage(Bitmap bitmap, Bitmap expected) {
        // For a 100 by 60 image the compared pixel is (50, 30); a null bitmap never matches.
        return bitmap != null && bitmap.getWidth() == expected.getWidth() && bitmap.getHeight() == expected.getHeight()
                && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)
                == expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
    }

    /** Lets background work (tasks, loaders, the server) finish, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) {
        // Deadline 30 seconds from the start; idle runs before each check and the loop sleeps 20
        // ms between checks so worker threads and the server can progress.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
