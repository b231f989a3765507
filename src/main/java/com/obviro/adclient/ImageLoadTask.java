/*
 * Caches ad images on a background thread through AdImageCache. Only a true result sets
 * AdHelper.imageLoaded; a failure is only logged.
 */
package com.obviro.adclient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import com.obviro.adclient.model.AdItem;

public class ImageLoadTask extends AsyncTask<List<AdItem>, Void, Boolean> {

    private Context context;

    /**
     * Only the first list passed to execute is cached; any further lists are ignored.
     */
    protected Boolean loadImages(List<AdItem>... adItems) {
        return AdImageCache.cacheAdImages(adItems[0], context);
    }

    protected void onImagesLoaded(Boolean loadedImages) {
        if (loadedImages) {
            Log.e("KM", "on image loaded");
            AdHelper.imageLoaded = loadedImages;
        } else {
            Log.e("KM", "on image loading failed");
        }
        super.onPostExecute(loadedImages);
    }

    @Override
    protected Boolean doInBackground(List<AdItem>... params) {
        return loadImages(params);
    }

    @Override
    protected void onPostExecute(Boolean loadedImages) {
        onImagesLoaded(loadedImages);
    }
}
