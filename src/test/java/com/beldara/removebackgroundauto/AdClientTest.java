/*
 * Robolectric tests that drive the app's ad client through its screens and classes and check the
 * intents, dialogs, views and log lines that come out. Most tests build an activity or service,
 * act on it by clicking views or sending broadcasts, then read the next started activity or
 * service from the application's shadow. Work done off the main thread is awaited by polling the
 * shadow log for a known message, so tests that expect a network step clear the log first. Some
 * static state in AdHelper lives for the whole process, so two tests reset it by reflection before
 * acting.
 */
package com.beldara.removebackgroundauto;

import static com.beldara.removebackgroundauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.obviro.adclient.AdHelper;
import com.obviro.adclient.DexatiAdActivity;
import com.obviro.adclient.DexatiCampaignTrackingService;
import com.obviro.adclient.NativeAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The app's ad client: Home's promo strip, the exit dialog, the ad page, interstitials and install tracking. */
@RunWith(RobolectricTestRunner.class)
public class AdClientTest {

    /**
     * URL-encoded end of every referrer these tests expect; each test appends the position digit
     * it expects after "pos_".
     */
    private static final String REFERRER_TAIL = "%26utm_content%3Dcom.beldara.removebackgroundauto%26utm_campaign%3Dpos_";

    @Test
    public void homeStripListsNotInstalledAppsAndOpensTheirStoreLinks() {
        Application app = RuntimeEnvironment.getApplication();
        // Marking a package installed through the shadow package manager is what removes its app
        // from the strip.
        install("com.phonelocker.screenlock.aitlockscreen"); // "Air Lock" is installed: left out
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        LinearLayout strip = home.findViewById(R.id.adViewBottom);

        // Only the six-slot layout has an ad6 view, so its presence shows which strip was chosen.
        assertNotNull(strip.findViewById(R.id.ad6)); // ten left: the six-slot strip
        String[] titles = {"Flash On Call", "Photo Keyboard", "HD Camera", "Cream Cam", "Make Me Old", "Blur Photo"};
        int[] icons = {R.drawable.faceswap, R.drawable.snapit, R.drawable.cutpaste, R.drawable.makeup, R.drawable.quotes, R.drawable.waterfalls};
        int[] labels = {R.id.textLabel1, R.id.textLabel2, R.id.textLabel3, R.id.textLabel4, R.id.textLabel5, R.id.textLabel6};
        int[] images = {R.id.imageLabel1, R.id.imageLabel2, R.id.imageLabel3, R.id.imageLabel4, R.id.imageLabel5, R.id.imageLabel6};
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((TextView) strip.findViewById(labels[i])).getText().toString());
            // Compares only the centre pixel of each bitmap, so the two drawables need only match
            // there.
            assertSameImage(home.getDrawable(icons[i]), ((ImageView) strip.findViewById(images[i])));
        }

        strip.findViewById(R.id.ad2).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The title becomes utm_medium, and the clicked slot's position, 2 for ad2, closes the
        // referrer.
        assertEquals("market://details?id=com.keyboardtheme.myphotokeyboard&referrer=utm_source%3Dcrosspromotionstartpage"
                + "%26utm_medium%3DPhoto Keyboard" + REFERRER_TAIL + "2", open.getData().toString());
    }

    /** Three or fewer apps drop a six-slot request to the three-slot strip, with unused slots hidden. */
    @Test
    public void fewAppsUseTheThreeSlotStrip() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout layout = new LinearLayout(app);
        // Asks for six slots but passes only two apps, with matching title, referral, package and
        // icon arrays.
        NativeAds.loadAds(app, layout, 6, new String[]{"One", "Two"}, new String[]{"a", "b"},
                new String[]{"x.one", "x.two"}, new Integer[]{R.drawable.broken, R.drawable.mixer});
        // One child means a single strip was inflated, and the missing ad4 shows it is the
        // three-slot one.
        assertEquals(1, layout.getChildCount());
        assertNull(layout.findViewById(R.id.ad4));
        assertEquals("Two", ((TextView) layout.findViewById(R.id.textLabel2)).getText().toString());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.ad2).getVisibility());
        // The third slot has no app, so it is expected to be hidden rather than left empty.
        assertEquals(View.GONE, layout.findViewById(R.id.ad3).getVisibility());
    }

    @Test
    public void backOnHomeShowsTheExitDialogWhoseButtonsDoWhatTheySay() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        // Cancel closes only the dialog
        Dialog dialog = pressBack(home);
        // The dialog's first name slot is expected to show the first promoted app that is not
        // installed.
        TextView name1 = dialog.findViewById(R.id.app_name_1);
        assertEquals(View.VISIBLE, name1.getVisibility());
        assertEquals("Air Lock", name1.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app_icon_9).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // an icon opens that app's link with the dialog's referrer
        dialog = pressBack(home);
        // The second icon's link is expected to use the end-dialog source and position 2.
        dialog.findViewById(R.id.app_icon_2).performClick();
        assertFalse(dialog.isShowing());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=speedtest.speedwifitest.internetspeedcheck&referrer=utm_source%3Dcrosspromotionenddialog"
                + "%26utm_medium%3DTest Internet" + REFERRER_TAIL + "2", open.getData().toString());

        // Exit closes the dialog and Home
        dialog = pressBack(home);
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backLeavesHomeWhenFewerThanTwoAppsArePromoted() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Kept so that an identity check can prove the back press opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Loading a single app after Home is set up is expected to decide what the next back press
        // does.
        NativeAds.loadAds(home.getApplication(), new LinearLayout(home), 3, new String[]{"One"}, new String[]{"a"},
                new String[]{"x.one"}, new Integer[]{R.drawable.broken});
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The same latest dialog as before the press means no exit dialog was shown.
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void adPageShowsItsImageAndTapOpensTheUrlWithReferrer() throws Exception {
        // Writes a 20 by 10 image to external storage so the page's width can be checked against
        // it.
        File image = png(new File(Environment.getExternalStorageDirectory(), "acmeapps/ads/promo.png"), 20, 10, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DexatiAdActivity.class)
                .putExtra("image", image.getPath()).putExtra("url", "market://details?id=x.promo")
                .putExtra("adName", "spring").putExtra("displaynumber", 3);
        DexatiAdActivity page = Robolectric.buildActivity(DexatiAdActivity.class, intent).setup().get();
        ImageView view = page.findViewById(R.id.imageview_ad);
        assertEquals(20, view.getDrawable().getIntrinsicWidth());

        view.performClick();
        // The displaynumber extra, 3, becomes the position, and adName becomes utm_medium.
        assertEquals("market://details?id=x.promo&referrer=utm_source%3Dcrosspromotionmidinter%26utm_medium%3Dspring"
                + REFERRER_TAIL + "3", shadowOf(page).getNextStartedActivity().getData().toString());
        assertTrue(page.isFinishing());

        // a url that already has a referrer opens unchanged; Close just leaves
        page = Robolectric.buildActivity(DexatiAdActivity.class,
                new Intent(intent).putExtra("url", "market://details?id=x&referrer=own")).setup().get();
        page.findViewById(R.id.imageview_ad).performClick();
        assertEquals("market://details?id=x&referrer=own", shadowOf(page).getNextStartedActivity().getData().toString());
        page = Robolectric.buildActivity(DexatiAdActivity.class, intent).setup().get();
        page.findViewById(R.id.adcloser).performClick();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** The first interstitial's load starts the ad-config request (which fails: no server address); a show waits 60 s. */
    @Test
    public void interstitialIsReadyOnceLoadedAndNotAgainRightAfterAShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the last show time is process-wide: other screens' tests may have shown one just now
        java.lang.reflect.Field lastShown = AdHelper.class.getDeclaredField("lastShownTime");
        lastShown.setAccessible(true);
        lastShown.setLong(null, 0L);
        ShadowLog.clear();
        AdHelper.initialize(app);
        // The failed connection's log line marks the end of the config request started by
        // initialize.
        waitForLog("Error while creating connection");
        assertTrue(AdHelper.isInterstitialReady(app));
        AdHelper.showInterstitial();
        // Right after a show, the 60 s wait makes the interstitial not ready again.
        assertFalse(AdHelper.isInterstitialReady(app));
    }

    /** The server's interstitial ads: their images are cached, and every third turn after two network ads opens the next one. */
    @Test
    public void crossPromoTurnsOpenTheCachedServerAdsInTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.lang.reflect.Field pending = AdHelper.class.getDeclaredField("crossPromoPending");
        pending.setAccessible(true);
        // Cleared first so that the count of turns starts fresh in this test.
        pending.setBoolean(null, false); // process-wide: other screens' tests may have armed it
        File folder = new File(Environment.getExternalStorageDirectory(), "serverads");
        org.json.JSONArray ads = new org.json.JSONArray();
        for (String name : new String[]{"first", "second"}) {
            File image = png(new File(folder, name + ".png"), 12, 8, Color.BLUE);
            // The image is given as a file URI, and its last path segment, first.png or
            // second.png, is expected as the cached file's name.
            ads.put(new org.json.JSONObject().put("url", "market://details?id=x." + name).put("image", image.toURI().toString())
                    .put("package", "x." + name).put("adName", name + "tag"));
        }
        final org.json.JSONObject config = new org.json.JSONObject().put("interstitial", true).put("ads", ads);
        ShadowLog.clear();
        AdHelper.initialize(app);
        // The instance initializer of this anonymous subclass hands the config straight to
        // handleAds, so no server is contacted.
        new com.obviro.adclient.AdConfigTask(app) {
            { handleAds(config); }
        };
        // Image caching runs off the main thread, so the test waits for its log line before
        // checking the file.
        waitForLog("on image loaded");
        assertTrue(new File(com.obviro.adclient.AdManager.adDir, "first.png").isFile());

        AdHelper.showInterstitial();
        AdHelper.showInterstitial();
        // The first two turns start no activity.
        assertNull(shadowOf(app).getNextStartedActivity()); // two network ads
        AdHelper.showInterstitial();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(DexatiAdActivity.class.getName(), page.getComponent().getClassName());
        // The page is expected to get the cached copy's path, not the server's image URI.
        assertEquals(new File(com.obviro.adclient.AdManager.adDir, "first.png").getPath(), page.getStringExtra("image"));
        assertEquals("market://details?id=x.first", page.getStringExtra("url"));
        assertEquals("firsttag", page.getStringExtra("adName"));
        DexatiAdActivity activity = Robolectric.buildActivity(DexatiAdActivity.class, page).setup().get();
        activity.findViewById(R.id.imageview_ad).performClick();
        // Clicking the page sends the ad's tag as utm_medium and the position 3 used for
        // interstitial pages.
        assertEquals("market://details?id=x.first&referrer=utm_source%3Dcrosspromotionmidinter%26utm_medium%3Dfirsttag"
                + REFERRER_TAIL + "3", shadowOf(activity).getNextStartedActivity().getData().toString());

        AdHelper.showInterstitial();
        AdHelper.showInterstitial();
        // After two more turns the next server ad, second, is expected to open.
        assertEquals("market://details?id=x.second", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void nativeAdIsAddedToStart2() {
        Start2 start2 = Robolectric.buildActivity(Start2.class).setup().get();
        LinearLayout slot = start2.findViewById(R.id.adViewBottom);
        // The native ad is expected as the last child of the bottom slot.
        assertTrue(slot.getChildAt(slot.getChildCount() - 1) instanceof NativeExpressAdView);
    }

    @Test
    public void installReferrerRunsThroughTheServiceToTheTrackingRequest() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        // Only this broadcast has both the install-referrer action and a referrer extra.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "x"));
        app.sendBroadcast(new Intent("other.ACTION").putExtra("referrer", "utm_source=s"));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DexatiCampaignTrackingService.class.getName(), service.getComponent().getClassName());
        // The two broadcasts without both parts start no service, so the queue is empty after the
        // first.
        assertNull(shadowOf(app).getNextStartedService()); // the other two are ignored

        service.putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_content=promo page&utm_campaign=spring");
        // onHandleIntent is called directly on the created service, so the tracking request runs
        // inside this test.
        Robolectric.buildService(DexatiCampaignTrackingService.class, service).create().get().onHandleIntent(service);
        // The expected URL puts utm_content first, shows utm_term as null because the referrer has
        // none, and ends with the app's package.
        waitForLog("URL for the server: promo+page&utm_source=google&utm_medium=cpc&utm_term=null&utm_campaign=spring?&package=com.beldara.removebackgroundauto");
        // A second log line shows the tracking request was attempted and failed without a server
        // address.
        waitForLog("Error while creating connection");
    }

    // --- helpers ---

    private static void install(String packageName) {
        // A shadow install needs both packageName fields set so that package lookups find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Dialog pressBack(Activity activity) {
        // Captured before the press so a newly shown dialog can be told apart from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the press showed a new dialog that is still open.
        assertTrue(dialog != null && dialog != before && dialog.isShowing());
        return dialog;
    }

    private static void assertSameImage(android.graphics.drawable.Drawable expected, ImageView view) {
        // Both drawables are assumed to be BitmapDrawables; any other kind makes the cast throw.
        Bitmap a = ((android.graphics.drawable.BitmapDrawable) expected).getBitmap();
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(a.getPixel(a.getWidth() / 2, a.getHeight() / 2), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    private static void waitForLog(String part) {
        // Polls for at most 15 s, so a message that never arrives fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Running pending main-thread work first lets posted callbacks write their logs before
            // each scan.
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Matches any log line, since the last ShadowLog.clear, whose message contains the
                // given text.
                if (item.msg != null && item.msg.contains(part)) return;
            }
            try {
                // A short sleep between scans gives background threads time to finish and log.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no log containing: " + part);
    }
}
