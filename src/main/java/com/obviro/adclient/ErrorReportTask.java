/*
 * Sends an error report, including the ad view size and an error code, on a background thread and
 * logs the server's reply. sendErrorReport gathers the package, version and advertising id in the
 * same way as the config request. It then adds the width, height and error code and calls
 * JsonFetcher.fetchJson. A failed request is logged and gives a null result, which
 * logErrorResponse prints.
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

public class ErrorReportTask extends AsyncTask<Void,Void,JSONObject> {

    private Context context;

    /**
     * Set once by the constructor and appended to the request as w, h and errorCode.
     */
    int width;
    int height;
    int errorCode;

    public ErrorReportTask(Context con, int width, int height, int errorCode)
    {
        this.context = con;
        this.width = width;
        this.height = height;
        this.errorCode = errorCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Failures while reading package or advertising info leave packageName null, version 0 and aid
     * null, which StringBuilder writes as the text "null" and "0".
     */
    protected JSONObject sendErrorReport(Void... params)
    {
        String packageName = null;
        int version = 0;
        String aid = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
            version = info.versionCode;

            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if(!adInfo.isLimitAdTrackingEnabled())
            {
                aid = adInfo.getId();
            }

        } catch (Exception e) {
            Log.v("KM", "Error with basic info. something wrong with phone", e);
        }
        String url = null;
        StringBuilder sb = new StringBuilder();
        sb.append(packageName);
        sb.append("&devid=").append(aid);
        // For example, width 320, height 50 and error code 3 end the request with
        // "&w=320&h=50&errorCode=3".
        sb.append("&type=mid")
                .append("&clientver=").append(4)
                .append("&model=").append(URLEncoder.encode(android.os.Build.MODEL))
                .append("&product=").append(URLEncoder.encode(android.os.Build.PRODUCT))
                .append("&manufacturer=").append(URLEncoder.encode(android.os.Build.MANUFACTURER))
                .append("&appversion=").append(version)
                .append("&osversion=").append(Build.VERSION.SDK_INT)
                .append("&arch=").append(System.getProperty("os.arch"))
                .append("&w=").append(width)
                .append("&h=").append(height)
                .append("&errorCode=").append(errorCode);
        url = sb.toString();
        JSONObject resp = null;
        // Any exception from the fetch is caught here, so the task finishes with a null response
        // instead of failing.
        try
        {
            resp = JsonFetcher.fetchJson(url);
        }catch(Exception e)
        {
            Log.v("KM","Error reporting to server",e);
        }
        return resp;
    }

    @Override
    protected JSONObject doInBackground(Void ... params) {

        return sendErrorReport(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        logErrorResponse(result);
    }

    /**
     * Logs even a null response, which appears as "Error JSON Response:null".
     */
    protected void logErrorResponse(JSONObject resp)
    {
        Log.v("KM","Error JSON Response:"+resp);
        super.onPostExecute(resp);
    }

}
