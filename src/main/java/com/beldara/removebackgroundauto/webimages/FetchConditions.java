package com.beldara.removebackgroundauto.webimages;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * What a category fetch needs before it starts: a connected network to ask the list from, and an
 * initialised image loader to show the listed thumbnails with (getView would throw without one).
 */
public class FetchConditions {

    /**
     * No active network, or one still connecting, counts as unable to fetch.
     */
    public static boolean canFetch(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * False until ImageLoader.init has been given a configuration.
     */
    public static boolean isReady() {
        return ImageLoader.getInstance().isInited();
    }
}
