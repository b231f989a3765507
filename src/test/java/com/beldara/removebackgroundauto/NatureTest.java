/*
 * Exercises the nature-background screens against the stub server, which is started before every
 * test. FramesActivity downloads a category's frame pack, then starts FrameSelectionScreen with
 * the list of frame files. That screen pages through the frames and opens the collage editor on
 * the tapped one. FlickrActivity searches photos and either opens the editor with a licence link
 * or, for paste, returns the photo as a result. Downloads and image loads finish later, so the
 * tests poll with await, which advances the main looper's clock between checks.
 * SearchCategories.cachedItems and the "stub.data" system property are static state that tests set
 * and read, and the property is cleared in a finally block.
 */
package com.beldara.removebackgroundauto;

import static com.beldara.removebackgroundauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.naturebackgrounds.FrameSelectionScreen;
import com.beldara.removebackgroundauto.naturebackgrounds.FramesActivity;
import com.beldara.removebackgroundauto.naturebackgrounds.download.FrameDownloader;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.FlickrActivity;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.Photo;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.PhotoLicenseActivity;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.SearchCategories;
import com.beldara.removebackgroundauto.naturebackgrounds.model.FrameParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NatureTest {
    /**
     * Download-marker views in category order: waterfall, forest, beach, nature, wild animal.
     * Index i matches SEPARATORS[i] and CATEGORIES[i], and tapping a marker's parent starts that
     * category.
     */
    private static final int[] MARKS = {R.id.imageview_waterfall_downloader, R.id.imageview_forest_downloader,
            R.id.imageview_beach_downloader, R.id.imageview_nature_downloader, R.id.imageview_wild_animal_downloader};
    private static final int[] SEPARATORS = {R.id.imageview_seprator_waterfall, R.id.imageview_seprator_forest,
            R.id.imageview_seprator_beach, R.id.imageview_seprator_nature, R.id.imageview_seprator_animal};
    /**
     * The "frame_category" extra expected for each index, from 101 for waterfall to 105 for wild
     * animal.
     */
    private static final int[] CATEGORIES = {101, 102, 103, 104, 105};

    @Before
    public void startServer() {
        StubServer.start();
    }

    /** Waits (running the main looper and its clock, so frames are laid out) until the call gives something other than null or false. */
    private static <T> T await(Callable<T> call) throws Exception {
        // The deadline is 20 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the paused main looper by 20 ms and runs whatever falls due,
            // then sleeps 20 ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = call.call();
            // Only null and Boolean.FALSE keep the loop going; any other value, including TRUE, is
            // returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("timed out");
        return null;
    }

    private static void click(Activity activity, int stringId) {
        // Finds the TextView showing the resource string; performClick returns true only when a
        // click listener ran.
        assertTrue(find(activity.getWindow().getDecorView(), TextView.class, activity.getString(stringId)).performClick());
        idle();
    }

    private static Intent tapCategory(final FramesActivity frames, int index) throws Exception {
        ((View) frames.findViewById(MARKS[index]).getParent()).performClick();
        // Waits because the category opens only after its pack has been downloaded.
        return await(() -> shadowOf(frames).getNextStartedActivity());
    }

    /**
     * Goes through the home screen's nature button and checks that it targets FramesActivity. It
     * returns the controller instead of the activity so a caller can drive pause and resume.
     */
    private static ActivityController<FramesActivity> openFramesFromHome() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.string.home_nature_backgrounds);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FramesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FramesActivity.class, intent).setup();
    }

    /**
     * BitmapFactory returns null for data it cannot decode, which the callers assert against.
     */
    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the clock and the pager's per-frame scroll step (no frames are drawn here) until its scroll has ended. */
    private static void settle(ViewPager pager) {
        // Twenty steps of 50 ms give one second of looper time. computeScroll is called by hand
        // because nothing is drawn here, and drawing is what would otherwise step the pager's
        // scroll.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
    }

    private static String name(String path) {
        return new File(path).getName();
    }

    private static void tapPager(ViewPager pager) {
        // The down and up events use the same point, 50 ms apart, so the pager sees a tap and not
        // a drag.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void eachCategoryDownloadsListsItsFramesThenOpensFromDisk() throws Exception {
        ActivityController<FramesActivity> controller = openFramesFromHome();
        FramesActivity frames = controller.get();
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, frames.findViewById(MARKS[i]).getVisibility());
            ((View) frames.findViewById(MARKS[i]).getParent()).performClick();
            // The progress dialog must be showing while the download runs and hidden once the next
            // screen starts.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            Intent intent = await(() -> shadowOf(frames).getNextStartedActivity());
            assertFalse(progress.isShowing());
            assertEquals(FrameSelectionScreen.class.getName(), intent.getComponent().getClassName());
            assertEquals(CATEGORIES[i], intent.getIntExtra("frame_category", 0));
            ArrayList<String> paths = intent.getStringArrayListExtra("filePathList");
            // Every test pack holds two frames, and each listed file must decode to a bitmap.
            assertEquals(2, paths.size());
            for (String path : paths) {
                assertNotNull(decode(path));
            }
            // The parsed frame list of the last download is held statically and also has two
            // entries.
            assertEquals(2, SearchCategories.cachedItems.size());
        }
        // Pausing and resuming re-checks the disk; with all five packs present, every marker and
        // separator must be gone.
        controller.pause().resume();
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, frames.findViewById(MARKS[i]).getVisibility());
            assertEquals(View.GONE, frames.findViewById(SEPARATORS[i]).getVisibility());
        }
        // A second tap opens at once from disk; a ".db" file beside the frames is not listed.
        File folder = new File(frames.getExternalCacheDir(), "cachedframes/WaterfallFrames/Frames");
        assertTrue(new File(folder, "Thumbs.db").createNewFile());
        ((View) frames.findViewById(MARKS[0]).getParent()).performClick();
        // No await is needed here: the intent is already queued, because the frames are read from
        // disk without a download.
        Intent intent = shadowOf(frames).getNextStartedActivity();
        assertEquals(2, intent.getStringArrayListExtra("filePathList").size());
        assertEquals(2, SearchCategories.cachedItems.size());
        assertEquals(101, intent.getIntExtra("frame_category", 0));
    }

    @Test
    public void framesBrowseWithWrapAroundAndATapOpensTheCollageOnThatFrame() throws Exception {
        Intent toSelection = tapCategory(openFramesFromHome().get(), 3);
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, toSelection).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        // Category index 3 is the nature pack, whose two frames give two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // the previews are filled from the files: on page 0 of two both show the wide frame
        for (int id : new int[]{R.id.imgView_prevImage, R.id.imgView_nextImage}) {
            ImageView preview = screen.findViewById(id);
            // Polls until each preview holds a 4:3 bitmap, the wide frame. For example, 80×60
            // passes because 80·3 = 60·4 = 240.
            await(() -> preview.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight() * 4);
        }

        // Going back from page 0 wraps to the last page, which is 1.
        click(screen, R.string.nature_previous);
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        tapPager(pager);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(StickerActivityFreeCollage.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isNatureCollage", false));
        assertEquals(1, intent.getIntExtra("frameindex", -1));
        assertTrue(intent.getBooleanExtra("isLandscape", false));
        ArrayList<String> paths = intent.getStringArrayListExtra("filePathList");
        // Files are sorted ignoring case: "a_round" comes before "B_wide", though plain character
        // order would put uppercase 'B' first.
        assertEquals(Arrays.asList("a_round.png", "B_wide.png"), Arrays.asList(name(paths.get(0)), name(paths.get(1))));

        // Going forward from the last page wraps to page 0.
        click(screen, R.string.nature_next);
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        tapPager(pager);
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("frameindex", -1));
        // The default is true, so a missing extra fails the check as well as a wrong value; the
        // round frame is not landscape.
        assertFalse(intent.getBooleanExtra("isLandscape", true));
        assertEquals("a_round.png", name(intent.getStringExtra("filePath")));
    }

    @Test
    public void flickrSearchShowsMatchingPhotosAndATapOpensTheEditorWithItsLicence() throws Exception {
        Intent toSelection = tapCategory(openFramesFromHome().get(), 3);
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, toSelection).setup().get();
        click(screen, R.string.nature_search_flickr);
        Intent toFlickr = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlickrActivity.class.getName(), toFlickr.getComponent().getClassName());
        final FlickrActivity flickr = Robolectric.buildActivity(FlickrActivity.class, toFlickr).setup().get();

        // the search field holds the focus the search hides the keyboard of
        shadowOf(flickr).setCurrentFocus(flickr.findViewById(R.id.txtViewSearch));
        GridView categories = flickr.findViewById(R.id.gridView_search_items);
        // The category grid shows one tile for each entry in the nature names.
        assertEquals(SearchCategories.natureNames.length, categories.getAdapter().getCount());
        categories.performItemClick(categories.getAdapter().getView(5, null, categories), 5, 5); // "Beach"
        final GridView photos = flickr.findViewById(R.id.gridView);
        // Waits for the result grid to appear; the category panel and the warning text must then
        // both be hidden.
        await(() -> photos.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, flickr.findViewById(R.id.layout_categories).getVisibility());
        assertEquals(View.GONE, flickr.findViewById(R.id.textWarn).getVisibility());
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals("Red Sunset Beach", ((Photo) photos.getAdapter().getItem(0)).getTitle());
        // the thumbnail replaces the placeholder once loaded
        final ImageView thumb = await(() -> photos.getChildCount() > 0 ? photos.getChildAt(0).findViewById(R.id.image) : null);
        Bitmap loaded = await(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 80 ? ((BitmapDrawable) thumb.getDrawable()).getBitmap() : null);
        assertEquals(60, loaded.getHeight());
        // kept in memory: a new row shows it at once
        ImageView again = photos.getAdapter().getView(0, null, photos).findViewById(R.id.image);
        assertSame(loaded, ((BitmapDrawable) again.getDrawable()).getBitmap());

        EditText search = flickr.findViewById(R.id.txtViewSearch);
        // The words are padded, mixed-case and out of order, yet they must still match "Green
        // Forest Trail".
        search.setText(" trail GREEN ");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Both count and title are awaited, because the earlier Beach result stays in the grid
        // until the new search replaces it.
        await(() -> photos.getAdapter().getCount() == 1 && "Green Forest Trail".equals(((Photo) photos.getAdapter().getItem(0)).getTitle()));
        Photo photo = (Photo) photos.getAdapter().getItem(0);

        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent intent = await(() -> shadowOf(flickr).getNextStartedActivity());
        assertEquals(StickerActivityFreeCollage.class.getName(), intent.getComponent().getClassName());
        // The licence link is built from the photo's owner and id.
        assertEquals("https://www.flickr.com/photos/" + photo.getOwner() + "/" + photo.getId() + "/", intent.getStringExtra("license"));
        Bitmap saved = decode(intent.getStringExtra("url"));
        // The saved file is 70×50, unlike the 80×60 thumbnail, and being wider than tall it is
        // passed as landscape.
        assertEquals(70, saved.getWidth());
        assertEquals(50, saved.getHeight());
        assertTrue(intent.getBooleanExtra("isLandscape", false));
        assertTrue(intent.getBooleanExtra("isNatureCollage", false));
    }

    @Test
    public void licenceShowsTheEncodedLinkAndCloseFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class);
        // The quotes in the link are there to check how it is escaped in the page.
        intent.putExtra("license", "https://www.flickr.com/photos/1@N00/2/?a=\"b\"");
        PhotoLicenseActivity activity = Robolectric.buildActivity(PhotoLicenseActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview_license);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Creative Commons"));
        // Inside the href attribute each double quote must appear as &quot;.
        assertTrue(html.contains("href=\"https://www.flickr.com/photos/1@N00/2/?a=&quot;b&quot;\""));
        click(activity, R.string.nature_close);
        assertTrue(activity.isFinishing());

        // Without a licence extra the web view must load no data at all.
        PhotoLicenseActivity blank = Robolectric.buildActivity(PhotoLicenseActivity.class).setup().get();
        assertNull(shadowOf((WebView) blank.findViewById(R.id.webview_license)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void withoutNetworkTheDownloadAndSearchShowTheirToasts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).setup().get();
        ((View) frames.findViewById(MARKS[1]).getParent()).performClick();
        await(() -> app.getString(R.string.check_ntwrk).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(frames).getNextStartedActivity());

        FlickrActivity flickr = Robolectric.buildActivity(FlickrActivity.class).setup().get();
        shadowOf(flickr).setCurrentFocus(flickr.findViewById(R.id.txtViewSearch));
        // The search button's toast is checked at once, with no await.
        click(flickr, R.string.nature_search);
        assertEquals(app.getString(R.string.text_please_check_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesFollowFileNamesIgnoringCaseAndSquareFramesCountAsLandscape() throws Exception {
        // FrameParser takes the object out of any wrapper and reads numbers given as strings.
        SearchCategories.cachedItems = FrameParser.parseFrames("cb({\"frames\":["
                + "{\"frame_id\":\"a\",\"base_width\":\"50\",\"base_height\":50},"
                + "{\"frame_id\":\"b\",\"base_width\":40,\"base_height\":\"60\"},"
                + "{\"frame_id\":\"c\",\"base_width\":60,\"base_height\":40}]});");
        assertEquals(3, SearchCategories.cachedItems.size());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameSelectionScreen.class);
        // The paths arrive unsorted and with an uppercase B; the expected order below is a, B, c,
        // ignoring case.
        intent.putStringArrayListExtra("filePathList", new ArrayList<>(Arrays.asList("/x/c.png", "/x/B.png", "/x/a.png")));
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        String[] expected = {"/x/a.png", "/x/B.png", "/x/c.png"};
        // The square frame a counts as landscape, the tall frame b does not, and the wide frame c
        // does.
        boolean[] landscape = {true, false, true};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            tapPager(pager);
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(expected[i], open.getStringExtra("filePath"));
            // The default is the opposite of the expected value, so a missing extra also fails.
            assertEquals(landscape[i], open.getBooleanExtra("isLandscape", !landscape[i]));
        }
        // a bad entry ends the parse, keeping the frames before it
        assertEquals(1, FrameParser.parseFrames("{\"frames\":[{\"base_width\":1},{\"base_width\":\"wide\"},{}]}").size());
    }

    @Test
    public void aFailedExtractionOrNoNetworkIsReportedOnTheMainThread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // Each callback records its name and whether it ran on the main looper; onComplete must
        // never appear.
        FrameDownloader.DownloadListener listener = new FrameDownloader.DownloadListener() {
            public void onNoNetwork() { calls.add("no network, main " + (Looper.myLooper() == Looper.getMainLooper())); }
            public void onProgress(int progress) { }
            public void onComplete(String input) { calls.add("complete"); }
            public void onFailure() { calls.add("failure, main " + (Looper.myLooper() == Looper.getMainLooper())); }
        };
        // a folder stands where the pack's json is to be written, so the extraction fails
        assertTrue(new File(app.getExternalCacheDir(), "cachedframes/NatureFrames/json").mkdirs());
        new FrameDownloader().loadNature(app, listener, false);
        await(() -> calls.size() == 1);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the network switched off, the forest load must report no network instead of trying
        // to download.
        new FrameDownloader().loadForest(app, listener, false);
        await(() -> calls.size() == 2);
        // Both reports must arrive on the main thread, in call order: failure first, then no
        // network.
        assertEquals(Arrays.asList("failure, main true", "no network, main true"), calls);
    }

    /** Searches for the words and taps the one photo found. */
    private static void searchAndTap(FlickrActivity flickr, String words) throws Exception {
        // The search field is given focus first, as in the search test above.
        shadowOf(flickr).setCurrentFocus(flickr.findViewById(R.id.txtViewSearch));
        ((EditText) flickr.findViewById(R.id.txtViewSearch)).setText(words);
        ((EditText) flickr.findViewById(R.id.txtViewSearch)).onEditorAction(EditorInfo.IME_ACTION_GO);
        GridView photos = flickr.findViewById(R.id.gridView);
        // The adapter can still be null before the first results arrive, so null is checked before
        // the count.
        await(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
    }

    @Test
    public void aPastePickReturnsThePhotoAndAnUndecodablePhotoOpensNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With "isForPaste" set, tapping a photo returns it to the caller instead of opening the
        // editor.
        FlickrActivity paste = Robolectric.buildActivity(FlickrActivity.class,
                new Intent(app, FlickrActivity.class).putExtra("isForPaste", true)).setup().get();
        searchAndTap(paste, "green trail");
        await(paste::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(paste).getResultCode());
        Intent result = shadowOf(paste).getResultIntent();
        // The returned file is the full 70-wide photo, not the thumbnail.
        assertEquals(70, decode(result.getStringExtra("path")).getWidth());
        assertTrue(result.getStringExtra("licence").startsWith("https://www.flickr.com/photos/"));

        // the server, pointed at a data folder of its own, finds one photo whose file is no image
        File broken = new File(app.getCacheDir(), "stubdata/flickr/Broken_Photo.png");
        assertTrue(broken.getParentFile().mkdirs());
        Files.write(broken.toPath(), "not an image".getBytes());
        // The property names the folder above "flickr", so the only photo the server finds is the
        // broken file.
        System.setProperty("stub.data", broken.getParentFile().getParent());
        try {
            FlickrActivity flickr = Robolectric.buildActivity(FlickrActivity.class).setup().get();
            searchAndTap(flickr, "broken");
            // A photo that cannot be decoded shows the connection toast and starts no activity.
            await(() -> app.getString(R.string.text_please_check_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(flickr).getNextStartedActivity());
        } finally {
            // The property is cleared even if an assertion fails, so later tests use the default
            // data again.
            System.clearProperty("stub.data");
        }
    }
}
