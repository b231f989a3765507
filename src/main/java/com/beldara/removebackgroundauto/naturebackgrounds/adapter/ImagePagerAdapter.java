package com.beldara.removebackgroundauto.naturebackgrounds.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.a.a.b.a.b;
import com.a.a.b.d_2;
import com.a.a.b.f.a_2;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.SearchCategories;

import java.util.ArrayList;

/**
 * Pages are full-screen image views over local file paths; page count follows imagePaths, while
 * the scale choice reads SearchCategories.cachedItems at the same index.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imagePaths;
    private d_2 imageLoader;

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.imageLoader = d_2.b();
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        final ImageView view = new ImageView(this.context);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        // -1 is MATCH_PARENT, so each page fills the pager in both directions.
        params.width = -1;
        params.height = -1;
        view.setLayoutParams(params);
        this.imageLoader.a("file://" + ((String) this.imagePaths.get(position)), view, new a_2() {
            @Override
            public void a(String imageUri, View loadedView) {
            }

            @Override
            public void a(String imageUri, View loadedView, Bitmap loadedImage) {
                // Landscape frames fill the page by cropping
                if (SearchCategories.cachedItems.get(position).getBaseWidth() > SearchCategories.cachedItems.get(position).getBaseHeight()) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.invalidate();
                }
            }

            @Override
            public void a(String imageUri, View loadedView, b failReason) {
            }

            @Override
            public void b(String imageUri, View loadedView) {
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
        // The page object and its view are the same ImageView, so identity comparison is enough.
        return view == ((ImageView) object);
    }

    public void refresh() {
        // Call after imagePaths changes so the pager recounts pages.
        notifyDataSetChanged();
    }
}
