/*
 * Lists the device photos once, in the constructor, and keeps that list fixed for the controller's
 * life. The grid adapter and the click handler both index into the same list, so a tap at position
 * n reports the n-th path. With no photos, the grid is hidden and the empty-message text shown
 * instead, and no adapter or click listener is set. Either way, the inflated content is added to
 * the given layout as its last child. Thumbnails go through the shared image loader as file URIs.
 */
package com.beldara.removebackgroundauto.customgallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldara.removebackgroundauto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Fills a layout with a grid of the device's photos (DevicePhotos) and tells the listener the path
 * of the one tapped. Works from any context (MainActivityTab passes its base context).
 */
public class GalleryController {

	private final Context context;
	private final GalleryListener listener;
	private final List<String> photos;
	/**
	 * Shows the loading drawable while a thumbnail decodes and the gallery icon if it fails;
	 * caching in memory lets cells scrolled back into view reuse decoded thumbnails.
	 */
	private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_white).showImageOnFail(android.R.drawable.ic_menu_gallery)
			.cacheInMemory(true).build();

	public GalleryController(Context context, LinearLayout layout, GalleryListener listener) {
		this.context = context;
		this.listener = listener;
		this.photos = DevicePhotos.list();

		// Inflated without attaching, so it takes the parent's layout params but is added only at
		// the end of the constructor.
		View content = LayoutInflater.from(context).inflate(R.layout.gallery_photo_grid, layout, false);
		GridView grid = (GridView) content.findViewById(R.id.gridPhotos);
		TextView empty = (TextView) content.findViewById(R.id.textNoPhotos);
		if (photos.isEmpty()) {
			grid.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		} else {
			grid.setAdapter(new PhotoAdapter());
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GalleryController.this.listener.onGallerySelected(photos.get(position));
				}
			});
		}
		layout.addView(content);
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
			if (item == null) {
				item = LayoutInflater.from(context).inflate(R.layout.gallery_photo_item, parent, false);
			}
			ImageView thumbnail = (ImageView) item.findViewById(R.id.imagePhoto);
			// Called on every bind, recycled cells included, so a reused view is pointed at its
			// new path rather than keeping the old one.
			ImageLoader.getInstance().displayImage("file://" + photos.get(position), thumbnail, displayOptions);
			return item;
		}
	}
}
