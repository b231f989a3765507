/*
 * Fetches the ad configuration on a background thread and passes the ads it describes to AdHelper
 * once the request completes. doInBackground delegates to fetchConfig, which first makes sure the
 * ad folders exist. It then reads the app's package and version and the advertising id, builds a
 * string of device details, and passes that string to JsonFetcher.fetchJson. onPostExecute hands
 * the response to handleAds, which parses end ads and then interstitial ads through AdManager. As
 * a side effect, that parsing updates AdManager's static feature flags.
 */
package com.obviro.adclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import com.obviro.adclient.model.AdItem;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdConfigTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Used for the package manager lookup, the advertising id query and the storage permission
     * check, and kept for the life of the task.
     */
    private Context context;

    public AdConfigTask(Context con) {
        this.context = con;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * If any step in the try fails, the remaining steps are skipped and the defaults stay: a null
     * package name, version 0 and a null id. StringBuilder.append then writes these literally as
     * "null" and "0".
     */
    protected JSONObject fetchConfig(Void... params) {
        String packageName = null;
        int version = 0;
        String aid = null;
        try {
            AdManager.createAdFolders();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
            version = info.versionCode;

            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // The device id is sent only when the user has not limited ad tracking; otherwise
            // devid carries the text "null".
            if (!adInfo.isLimitAdTrackingEnabled()) {
                aid = adInfo.getId();
            }

        } catch (Exception e) {
            Log.v("KM", "Error with basic info. something wrong with phone", e);
        }
        // The request starts with the package name and continues with '&'-joined pairs, for
        // example
        // "com.example.app&devid=...&type=mid&clientver=4&model=...&appversion=7&osversion=...&arch=...".
        // Only model, product and manufacturer are URL-encoded.
        StringBuilder sb = new StringBuilder();
        sb.append(packageName);
        sb.append("&devid=").append(aid);
        sb.append("&type=mid");
        sb.append("&clientver=").append(4);
        sb.append("&model=").append(URLEncoder.encode(android.os.Build.MODEL));
        sb.append("&product=").append(URLEncoder.encode(android.os.Build.PRODUCT));
        sb.append("&manufacturer=").append(URLEncoder.encode(android.os.Build.MANUFACTURER));
        sb.append("&appversion=").append(version);
        sb.append("&osversion=").append(Build.VERSION.SDK_INT);
        sb.append("&arch=").append(System.getProperty("os.arch"));
        String url = sb.toString();
        JSONObject resp = JsonFetcher.fetchJson(url);
        return resp;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return fetchConfig(params);
    }

    @Override
    protected void onPostExecute(JSONObject config) {
        handleAds(config);
    }

    /**
     * Runs on the main thread. A null config or a missing write permission skips parsing and
     * AdHelper is not called. loadEndAds can return null, while parseInterstitialAds always
     * returns a list, possibly empty, so AdHelper may receive a null end-ad list next to a
     * non-null interstitial list.
     */
    protected void handleAds(JSONObject config) {
        if (config != null) {
            if (AdManager.hasStoragePermission(context)) {
                List<AdItem> uninstalledEndAds =  AdManager.loadEndAds(context, config);
                List<AdItem> uninstalledInterstitialAds = AdManager.parseInterstitialAds(context, config);
                AdHelper.onAdsLoaded(uninstalledEndAds, uninstalledInterstitialAds);
            }
        }
        super.onPostExecute(config);
    }
}
