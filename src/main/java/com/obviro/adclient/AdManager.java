/*
 * Static helpers that turn the backend configuration into lists of ad items and manage the ad
 * folders on external storage. loadEndAds and parseInterstitialAds copy the "endwall" and
 * "interstitial" flags into static fields, which persist between calls. Each then keeps only the
 * entries whose package is not installed on the device, and loadEndAds also writes the raw end-ad
 * array to a JSON file. isCached and getCachedPath map an image URL to a file in a cache
 * directory, and nextAd uses isCached to move a selection flag through a list of ads.
 */
package com.obviro.adclient;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obviro.adclient.model.AdItem;

public class AdManager {

    /**
     * Both paths are computed once, when the class loads, from the external storage root;
     * endAdsDir lies inside adDir.
     */
    public static final String adDir = Environment.getExternalStorageDirectory().toString() + "/acmeapps/ads/";

    public static final String endAdsDir = Environment.getExternalStorageDirectory().toString() + "/acmeapps/ads/endads/";
    /**
     * Both flags start false, so a feature stays off until a config sets it. A config that omits
     * the key leaves the previous value in place.
     */
    public static boolean interstitialEnabled = false;
    public static boolean endwallEnabled = false;

    /**
     * Rotates the selection to the next ad whose image is cached, wrapping around the list, and
     * returns it. Example: with ads A, B, C where A is cached and selected, B is not cached and C
     * is cached, A is deselected and C is selected and returned. If A is the only cached ad, A
     * stays selected. The method returns null for an empty list or when no image is cached.
     */
    public static AdItem nextAd(String cacheDirName, final List<AdItem> ads) {
        //find 'current' selected ad
        int currentAdIdx = -1;
        for (int ii = 0; ii < ads.size(); ++ii) {
            // A selected ad whose image is not cached is passed over here, and its selected flag
            // is left set.
            if (AdManager.isCached(cacheDirName, ads.get(ii).getImage()) && ads.get(ii).isSelected()) {
                currentAdIdx = ii;
                ads.get(ii).setSelected(false);
                break;
            }
        }
        //from currentadidx to end, want to stop at the FIRST cached item
        AdItem nextItem = null;
        if (currentAdIdx != -1) {
            for (int jj = currentAdIdx + 1; jj < ads.size(); ++jj) {
                if (AdManager.isCached(cacheDirName, ads.get(jj).getImage())) {
                    nextItem = ads.get(jj);
                    ads.get(jj).setSelected(true);
                    break;
                }
            }
            //if no cached item in that range, want to take first cached from beginning.
            if (nextItem == null) {
                // No cached ad follows the current one, so the search wraps around to the start of
                // the list, stopping before the current index.
                for (int ll = 0; ll < currentAdIdx; ++ll) {
                    if (AdManager.isCached(cacheDirName, ads.get(ll).getImage())) {
                        nextItem = ads.get(ll);
                        ads.get(ll).setSelected(true);
                        break;
                    }
                }
            }
            if (nextItem == null)//no cached, keep current
            {
                nextItem = ads.get(currentAdIdx);
                ads.get(currentAdIdx).setSelected(true);
            }

        } else {
            // No cached ad was selected, so the first cached ad becomes the selection.
            for (int kk = 0; kk < ads.size(); ++kk) {
                if (AdManager.isCached(cacheDirName, ads.get(kk).getImage())) {
                    nextItem = ads.get(kk);
                    ads.get(kk).setSelected(true);
                    break;
                }
            }
        }
        return nextItem;
    }

    /**
     * A null or empty array yields an empty list. Each entry must have all five string keys,
     * because getString throws JSONException when one is missing. That exception aborts the whole
     * parse and is caught by loadEndAds. End ads get type 0, while interstitials get type 1.
     */
    protected static List<AdItem> parseNotInstalledAds(Context context, JSONArray endads) throws JSONException {
        List<AdItem> endadsList = new ArrayList<AdItem>();
        if (endads != null && endads.length() > 0) {
            for (int i = 0; i < endads.length(); i++) {
                JSONObject adJsonObj = endads.getJSONObject(i);
                String adUrl = adJsonObj.getString("url");
                String adImage = adJsonObj.getString("image");
                String adName = adJsonObj.getString("name");
                String adPackage = adJsonObj.getString("package");
                String adTagName = adJsonObj.getString("adName");

                boolean isInstalled = false;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent, and
                    // that exception is what marks the ad as not installed.
                    context.getPackageManager().getPackageInfo(adPackage, 0);
                    isInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    isInstalled = false;
                }
                if (!isInstalled) {
                    AdItem adItem = new AdItem();
                    adItem.setUrl(adUrl);
                    adItem.setImage(adImage);
                    adItem.setPackage(adPackage);
                    adItem.setType(0);
                    adItem.setName(adName);
                    adItem.setAdName(adTagName);
                    endadsList.add(adItem);
                }
            }
        }
        return endadsList;
    }

    /**Parses interstitial ads from JSON object and loads into a list.
     * Removes ads which are already installed.
     * @return List of uninstalled ads from "ads" JSON array in the backend
     */
    public static List<AdItem> parseInterstitialAds(Context context, JSONObject config) {
        List<AdItem> itAdsList = new ArrayList<AdItem>();
        try {
            // When the key is missing, the interstitial flag from an earlier config still decides
            // whether the ads are parsed.
            if (config.has("interstitial")) {
                interstitialEnabled = config.getBoolean("interstitial");
            }
            if (config.has("ads") && interstitialEnabled) {
                JSONArray ads = config.getJSONArray("ads");

                for (int i = 0; i < ads.length(); i++) {
                    // Interstitial entries carry no "name" key, so no name is set on these items.
                    JSONObject adJsonObj = ads.getJSONObject(i);
                    String adUrl = adJsonObj.getString("url");
                    String adImage = adJsonObj.getString("image");
                    String adPackage = adJsonObj.getString("package");
                    String adTagName = adJsonObj.getString("adName");

                    boolean isInstalled = false;
                    try {
                        context.getPackageManager().getPackageInfo(adPackage, 0);
                        isInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        isInstalled = false;
                    }
                    if (!isInstalled) {
                        AdItem adItem = new AdItem();
                        adItem.setUrl(adUrl);
                        adItem.setImage(adImage);
                        adItem.setPackage(adPackage);
                        adItem.setType(1);
                        adItem.setAdName(adTagName);
                        itAdsList.add(adItem);
                    }
                }
            }
        } catch (JSONException jsE) {
            // A malformed entry stops the loop, but the items added before it are still returned.
            jsE.printStackTrace();
        }
        return itAdsList;
    }

    /**
     * A ".nomedia" marker is created only when a directory is newly made, and folders that already
     * exist are left as they are. If creating the first marker throws IOException, the end-ads
     * folder step is skipped.
     */
    public static void createAdFolders() {
        try {
            File directadDir = new File(adDir);
            if (directadDir == null || !directadDir.exists()) {
                directadDir.mkdirs();
                File nomedia = new File(directadDir, ".nomedia");
                nomedia.createNewFile();
            }
            File directendAdsDir = new File(endAdsDir);
            if (directendAdsDir == null || !directendAdsDir.exists()) {
                directendAdsDir.mkdirs();
                File nomedia = new File(directendAdsDir, ".nomedia");
                nomedia.createNewFile();
            }
        } catch (IOException ie) {
            Log.v("KM", "Error creating base folders.", ie);
        }
    }


    /**
     * Overwrites endads.json with the raw array each time it is called. Write failures are only
     * logged, so the caller goes on parsing either way.
     */
    private static void saveEndAds(JSONArray endads) {
        try {
            File file = new File(endAdsDir, "endads.json");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file))) {
                out.write(endads.toString());
            }
            Log.e("KM", "saved endads to file");
        } catch (Exception e) {
            Log.e("KM", "File write failed", e);
        }
    }

    /** Checks if write permission is granted or not.*/
    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCached(String cacheDirName, String adUrl) {
        File adFile = new File(adUrl);
        File cachedAd = new File(cacheDirName, adFile.getName());

        if (cachedAd != null && cachedAd.exists() && cachedAd.canRead()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same file-name mapping as isCached but checks only that the file exists, not that
     * it is readable; returns null when the file is missing.
     */
    public static String getCachedPath(String cacheDirName, String adUrl) {
        File adFile = new File(adUrl);
        File cachedAd = new File(cacheDirName, adFile.getName());

        if (cachedAd != null && cachedAd.exists()) {
            return cachedAd.getPath();
        }
        return null;
    }

    /**Checks if json object passed in from backend has endwall enabled or not.
     * If enabled, then loads the ads in endwall.
     * @return list of not installed uninstalledEndAds
     */
    public static List<AdItem> loadEndAds(Context context, JSONObject config) {
        // Stays null, not an empty list, when endwall is off, "endads" is absent, the write
        // permission is missing, or the JSON is malformed.
        List<AdItem> uninstalledEndAds = null;
        try {
            if (config.has("endwall")) {
                AdManager.endwallEnabled = config.getBoolean("endwall");
            }
            if (config.has("endads") && endwallEnabled && AdManager.hasStoragePermission(context)) {
                JSONArray endads = config.getJSONArray("endads");

                // The folders are created before saving and the file is saved before filtering, so
                // endads.json holds every entry, including apps that are already installed.
                AdManager.createAdFolders();
                AdManager.saveEndAds(endads);
                uninstalledEndAds = AdManager.parseNotInstalledAds(context, endads);
            }
        } catch (JSONException jsE) {
            jsE.printStackTrace();
        }
        return uninstalledEndAds;
    }

}
