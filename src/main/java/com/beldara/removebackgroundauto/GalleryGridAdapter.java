/*
 * Binds GalleryItem entries to grid cells, where each cell shows the item's title and a thumbnail
 * that the shared image loader loads in the background from the item's file path. getView reuses
 * recycled cells through a ViewHolder kept in the view tag. It also sets every cell to a third of
 * HomeScreen.screenHeight.
 */
package com.beldara.removebackgroundauto;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryGridAdapter extends ArrayAdapter<GalleryItem> {

	private Context context;
	private int layoutRes;
	/**
	 * The constructor replaces this list with the caller's list, which is also the one handed to
	 * ArrayAdapter, so the positions getView receives index this list.
	 */
	private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
	protected ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public GalleryGridAdapter(Context context, int layoutResource, ArrayList<GalleryItem> values) {
		super(context, layoutResource, values);
		this.layoutRes = layoutResource;
		this.context = context;
		this.items = values;
		// The loader is the shared ImageLoader instance that PasteGallery's onDestroy works on.
		imageLoader = ImageLoader.getInstance();
		// While a file loads, the white loading drawable is shown. A failed load falls back to the
		// stock gallery icon, and loaded images are cached on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_white).showImageOnFail(
				android.R.drawable.ic_menu_gallery).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Create a new row view
		View rowView = convertView;
		if (rowView == null) {
			// The context must be an Activity because the inflater is taken from it; any other
			// Context fails this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(layoutRes, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView) rowView.findViewById(R.id.text);
			viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.image);
			// Keeping the holder in the tag lets recycled cells skip findViewById on later calls.
			rowView.setTag(viewHolder);
		}

		// Fill the view
		ViewHolder holder = (ViewHolder) rowView.getTag();

		GalleryItem item = items.get(position);
		holder.title.setText(item.getTitle());
		imageLoader.displayImage("file://" + item.getPath(), holder.thumbnail, displayOptions);

		// The cell height is a third of HomeScreen.screenHeight in pixels, so a height of 1920
		// gives 640-pixel cells.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				HomeScreen.screenHeight / 3);
		rowView.setLayoutParams(param);
		return rowView;

	}

	static class ViewHolder {
		TextView title;
		ImageView thumbnail;
	}
}
