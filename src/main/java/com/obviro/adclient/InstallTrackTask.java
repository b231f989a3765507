/*
 * Reports an app install, together with the campaign parameters from its referrer, on a background
 * thread. trackInstall splits the referrer on '&' and picks out the five utm values, URL-encoding
 * each one. It then reads the package, version and advertising id, builds a request whose base is
 * the utm_content value, and passes it to JsonFetcher.fetchJson. Any failure is logged and gives a
 * null response, and onPostExecute logs only responses that are not null.
 */
package com.obviro.adclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class InstallTrackTask extends AsyncTask<Void,Void,JSONObject> {

    private Context context;

    /**
     * Expected to be '&'-separated key=value pairs. A null referrer makes split throw, and the
     * outer catch turns that into a null response.
     */
    private String referrer;

    public InstallTrackTask(Context con, String referrer)
    {
        this.context = con;
        this.referrer = referrer;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected JSONObject trackInstall(Void... params)
    {
        JSONObject resp = null;
        try
        {
            // For example, "utm_source=play&utm_content=abc" gives utmSource "play" and utmContent
            // "abc". Keys that are absent stay null, and a repeated key keeps its last value.
            String[] utmParams = referrer.split("&");
            String utmContent = null;
            String utmSource = null;
            String utmMedium = null;
            String utmTerm = null;
            String utmCampaign = null;
            try
            {
                for (String param: utmParams)
                {
                    // Keys are matched by exact, case-sensitive prefix including the '=', so a
                    // pair such as "utm_sourcex=1" matches none of them.
                    if(param.startsWith("utm_content="))
                    {
                        utmContent = param.substring("utm_content=".length());
                        // Each value is encoded once here, so it can be appended to the request
                        // unchanged.
                        utmContent = URLEncoder.encode(utmContent);
                    }
                    else if(param.startsWith("utm_source="))
                    {
                        utmSource = param.substring("utm_source=".length());
                        utmSource = URLEncoder.encode(utmSource);
                    }
                    else if(param.startsWith("utm_medium="))
                    {
                        utmMedium = param.substring("utm_medium=".length());
                        utmMedium = URLEncoder.encode(utmMedium);
                    }
                    else if(param.startsWith("utm_term="))
                    {
                        utmTerm = param.substring("utm_term=".length());
                        utmTerm = URLEncoder.encode(utmTerm);
                    }
                    else if(param.startsWith("utm_campaign="))
                    {
                        utmCampaign = param.substring("utm_campaign=".length());
                        utmCampaign = URLEncoder.encode(utmCampaign);
                    }
                }
            }catch(Exception e)
            {
                Log.d("KM", "Error while parsing UTM Content", e);
            }

            Log.i("KM", "Install referrer Params: " +
                    " utm_content" + utmContent +
                    ", utm_source=" + utmSource +
                    ", utm_medium=" + utmMedium +
                    ", utm_term=" + utmTerm +
                    ", utm_campaign=" + utmCampaign );
            String aid = null;
            String packageName = null;
            int version = 0;
            try
            {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                packageName = info.packageName;
                version = info.versionCode;

                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if(!adInfo.isLimitAdTrackingEnabled())
                {
                    aid = adInfo.getId();
                }

            }catch(Exception e)
            {
                Log.d("KM", "Error while getting client id params", e);
            }
            // The utm_content value forms the start of the request, and a missing one becomes the
            // text "null". For example, content "abc" with only source "play" gives
            // "abc&utm_source=play&utm_medium=null&utm_term=null&utm_campaign=null".
            String url = utmContent;
            url += "&utm_source=" + utmSource +
                    "&utm_medium=" + utmMedium +
                    "&utm_term=" + utmTerm +
                    "&utm_campaign=" + utmCampaign;
            StringBuilder sb = new StringBuilder();
            // A '?' follows the utm part, and the device parameters that come after it each begin
            // with '&', so the request continues "...utm_campaign=null?&package=...".
            sb.append(url).append("?");
            sb.append("&package=").append(packageName).append("&devid=").append(aid);
            // This request sends clientver 1, while the config and error requests send 4.
            sb.append("&clientver=").append(1)
                    .append("&model=").append(URLEncoder.encode(android.os.Build.MODEL))
                    .append("&product=").append(URLEncoder.encode(android.os.Build.PRODUCT))
                    .append("&manufacturer=").append(URLEncoder.encode(android.os.Build.MANUFACTURER))
                    .append("&appversion=").append(version)
                    .append("&osversion=").append(Build.VERSION.SDK_INT)
                    .append("&arch=").append(System.getProperty("os.arch"));
            url = sb.toString();

            Log.v("KM", "URL for the server: "+url);

            resp = JsonFetcher.fetchJson(url);
        }catch(Exception e)
        {
            Log.d("KM", "Error while tracking install", e);
        }
        return resp;
    }

    @Override
    protected JSONObject doInBackground(Void ... params) {

        return trackInstall(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        logInstallResponse(result);
    }

    /**
     * Runs on the main thread; null responses, which come from any failure in trackInstall, are
     * not logged.
     */
    protected void logInstallResponse(JSONObject resp)
    {
        if(resp!=null)
        {
            Log.v("KM","Install JSON Response:"+resp);
        }
        super.onPostExecute(resp);
    }

}
