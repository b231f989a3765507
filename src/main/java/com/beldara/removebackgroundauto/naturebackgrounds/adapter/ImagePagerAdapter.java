/*
 * Supplies a ViewPager with one full-size ImageView per local image path and loads each file
 * through the shared ImageLoader singleton. The adapter keeps the list it is given rather than a
 * copy, so a caller that changes that list should call refresh so the pager recounts its pages.
 * Once a page's image has loaded, the adapter reads the frame at the same position in
 * SearchCategories.cachedItems and switches landscape frames to center-crop.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.SearchCategories;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imagePaths;
    private ImageLoader imageLoader;

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        final ImageView view = new ImageView(this.context);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        // Each page fills the pager in both directions.
        params.width = ViewPager.LayoutParams.MATCH_PARENT;
        params.height = ViewPager.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
        // Loading is asynchronous. The view goes back to the pager at once, and the listener only
        // changes its scaling later.
        this.imageLoader.displayImage("file://" + this.imagePaths.get(position), view, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View loadedView) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                // Landscape frames fill the page by cropping
                if (SearchCategories.cachedItems.get(position).getBaseWidth() > SearchCategories.cachedItems.get(position).getBaseHeight()) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.invalidate();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View loadedView) {
            }
        });
        ((ViewPager) collection).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((ImageView) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity
        // comparison is enough.
        return view == object;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
