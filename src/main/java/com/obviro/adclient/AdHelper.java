/*
 * Static coordinator for full-screen ads. initialize reads two ad unit ids from string resources
 * and starts loading an interstitial with the first one, and an AdConfigTask is started once that
 * ad loads. From the second interstitial on, each one shown while AdManager.interstitialEnabled is
 * set queues a cross-promotion ad from the cached interstitial list for the next request. All
 * state sits in static fields shared by every call, so the other methods have nothing to work with
 * until initialize has run.
 */
package com.obviro.adclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obviro.adclient.model.AdItem;

import java.util.ArrayList;
import java.util.List;

public class AdHelper {
    public static boolean adsEnabled = false;
    private static Application application;
    private static com.google.android.gms.ads.InterstitialAd interstitialAd;
    public static boolean testMode = false;
    /**
     * Time of the last ad shown; isInterstitialReady requires more than 60 seconds to have passed
     * since it.
     */
    private static long lastShownTime = 0;
    private static boolean admobShown = false;
    private static String firstAdUnitId = null;
    private static String laterAdUnitId = null;
    /**
     * True while the next showInterstitial call should show a cross-promotion ad instead of an
     * interstitial.
     */
    private static boolean crossPromoPending = false;
    public static boolean crossPromoEnabled = false;
    /**
     * Ads shown since initialize created the ad, passed to the cross-promotion screen as its
     * display number.
     */
    private static int interstitialCount = 0;
    private static List<AdItem> endAds;
    private static List<AdItem> interstitialAds;
    public static boolean imageLoaded = false;

    /**
     * Looks up a string resource by name at runtime; getIdentifier returns 0 for an unknown name,
     * getString then throws, and the method returns null.
     */
    public static String getStringResource(Application app, String key) {
        String res = null;
        String packageName = app.getPackageName();
        try {
            int resid = app.getResources().getIdentifier(key, "string", packageName);
            Log.v("KM","Resid = " + resid);
            res = app.getString(resid);
        } catch(Exception e) {

        }
        return res;
    }

    public static void showInterstitial() {
        Log.v("KM", "Show Request");
        // Does nothing until initialize has created an ad.
        if (interstitialAd != null) {
            if (!crossPromoPending && interstitialAd.isLoaded()) {
                Log.v("KM", "Showing admob ad");

                interstitialAd.show();

                // Checked before admobShown is set, so the first interstitial never queues a
                // cross-promotion ad.
                if (admobShown && AdManager.interstitialEnabled)
                    crossPromoPending = true;

                admobShown = true;
                interstitialCount += 1;
            } else if (crossPromoPending) {

                Log.v("KM", "Showing cross pormotion ad");

                interstitialCount += 1;

                boolean success = showCrossPromo(application,interstitialCount);
                if (success) {
                    lastShownTime = System.currentTimeMillis();
                }

                crossPromoPending = false;

                // Returns without reloading, so the interstitial kept from before is still there
                // for the next call.
                return;
            }

            // Reached after a show and also when the ad has not loaded yet; in both cases the
            // current ad is replaced by a fresh request on the later ad unit id.
            lastShownTime = System.currentTimeMillis();

            Log.v("KM", "Request to Load After First Admob");

            interstitialAd = new com.google.android.gms.ads.InterstitialAd(application);
            interstitialAd.setAdUnitId(laterAdUnitId);

            com.google.android.gms.ads.AdRequest adReq = new com.google.android.gms.ads.AdRequest.Builder().build();
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v("KM", "Loaded After First Admob");
                }

                @Override
                public void onAdClosed() {
                }

            });
            interstitialAd.loadAd(adReq);
        }
    }

    public static void showAds(Activity activity) {
        // Uses the end-ad list when it is ready; otherwise it shows the native ads, but only when
        // there are at least two.
        if (isCrossPromoReady(activity.getApplication())) {
            CrossPromoDialog.show(activity, endAds);
        } else if(NativeAds.adItems!=null)
        {
            if(NativeAds.adItems.size() >= 2) {
                CrossPromoDialog.show(activity, NativeAds.adItems);
            }
        }
    }

    public static void initialize(final Application app) {

        firstAdUnitId = getStringResource(app,"firsttimeadmobad");
        laterAdUnitId = getStringResource(app,"lateradmobad");

        Log.v("KM", "First ad :" + firstAdUnitId);
        Log.v("KM", "Later ad :" + laterAdUnitId);

        application = app;

        admobShown = false;

        // If the resource is missing no ad is created, so isInterstitialReady calls initialize
        // again on each check.
        if (firstAdUnitId != null) {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(application);
            interstitialAd.setAdUnitId(firstAdUnitId);
            com.google.android.gms.ads.AdRequest adReq = new com.google.android.gms.ads.AdRequest.Builder().build();

            Log.v("KM", "Request to Load First Admob");

            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v("KM", "Loaded First Admob");

                    Context ctx = app.getApplicationContext();
                    // Ad configuration is fetched only after the first interstitial has loaded.
                    new AdConfigTask(ctx).execute();
                }

                @Override
                public void onAdClosed() {
                }

            });
            interstitialAd.loadAd(adReq);

            interstitialCount = 0;
        }

    }

    public static void onAdsLoaded(List<AdItem> endAds, List<AdItem> interstitialAds) {
        Log.e("KM", "End ads loaded: " + endAds);
        Log.e("KM", "Interstitial ads loaded: " + interstitialAds);
        AdHelper.endAds = endAds;
        AdHelper.interstitialAds = interstitialAds;

        List<AdItem> remoteAdItems = new ArrayList<>();
        if (endAds != null) remoteAdItems.addAll(endAds);
        // Both lists are merged so that their images are fetched in one task.
        remoteAdItems.addAll(interstitialAds);
        new ImageLoadTask().execute(remoteAdItems);
    }

    public static boolean showCrossPromo(Application app, int number) {

        boolean isAdAvailable = true;

        AdItem nextAd = AdManager.nextAd(AdManager.adDir, interstitialAds);
        // A null result launches nothing and returns false, so the caller does not update
        // lastShownTime.
        if (nextAd != null) {

            Intent dialogIntent = new Intent(app, DexatiAdActivity.class);
            dialogIntent.putExtra("image", AdManager.getCachedPath(AdManager.adDir, nextAd.getImage()));
            dialogIntent.putExtra("url", nextAd.getUrl());
            dialogIntent.putExtra("adName", nextAd.getUtmMedium());
            dialogIntent.putExtra("displaynumber", number);

            // Needed because the activity is started from an application context, which has no
            // task of its own.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.getApplicationContext().startActivity(dialogIntent);
        } else {
            isAdAvailable = false;
            Log.v("KM", "Show Cross promotion but no ad available & loaded");
        }

        return isAdAvailable;
    }

    public static boolean isInterstitialReady(Application app) {

        Log.v("KM", "IsReady - interstitial=" + (interstitialAd == null ? "null" : "Not null. loaded = " + interstitialAd.isLoaded()) + ", Time Diff=" + (System.currentTimeMillis() - lastShownTime));

        // A null ad triggers initialize and reports not ready, so the caller has to ask again
        // later.
        if (interstitialAd == null) {
            initialize(app);
            return false;
        }

        // Also limits how often ads appear: 45 seconds after the last show this is false even when
        // an ad is loaded.
        return (interstitialAd.isLoaded() && ((System.currentTimeMillis() - lastShownTime) > 60000 ));
    }

    public static boolean isCrossPromoReady(Application application) {
        boolean result = false;
        // Returns false as soon as any end-ad image is not cached. Otherwise the result is just
        // the two flags, so a null or empty end list counts as ready when both flags are on.
        if(AdManager.endwallEnabled && crossPromoEnabled)
        {
            if (endAds != null) {
                for (int i = 0; i < endAds.size(); i++) {
                    if (!AdManager.isCached(AdManager.endAdsDir, endAds.get(i).getImage())) {
                        Log.v("KM", "Path = " + endAds.get(i).getImage() + ", " + AdManager.isCached(AdManager.endAdsDir, endAds.get(i).getImage()));
                        return result;
                    }

                    Log.v("KM", "Found Path = " + endAds.get(i).getImage());
                }
            }
        }
        result = AdManager.endwallEnabled && crossPromoEnabled;
        return result;
    }

    public static boolean canShowAds(Application application) {
        boolean result = false;
        result = AdHelper.isCrossPromoReady(application) || (NativeAds.adItems!=null && NativeAds.adItems.size()>=2);
        return result;
    }
}
