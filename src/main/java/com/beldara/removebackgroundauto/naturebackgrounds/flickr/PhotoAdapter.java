/*
 * Shows Photo search hits in a grid. Each cell is inflated from the given layout and holds a title
 * and a thumbnail that LazyImageLoader fetches from the photo's thumb URL. Each cell stores its
 * looked-up views in a ViewHolder tag, so findViewById runs only when the cell is first inflated,
 * not each time it is reused.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldara.removebackgroundauto.R;

import java.util.ArrayList;

public class PhotoAdapter extends ArrayAdapter<Photo> {
    private Context context;
    public LazyImageLoader imageLoader;
    private int layoutId;
    private ArrayList<Photo> photos = new ArrayList<>();

    static class ViewHolder {
        TextView title;
        ImageView thumbnail;

        ViewHolder() {
        }
    }

    public PhotoAdapter(Context context, int layoutId, ArrayList<Photo> photos) {
        super(context, layoutId, photos);
        this.imageLoader = new LazyImageLoader(context);
        this.layoutId = layoutId;
        this.context = context;
        // This is the same list passed to super, so ArrayAdapter's count and the lookup in getView
        // index the same data.
        this.photos = photos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The cast requires the context to be an Activity, since its layout inflater is used
            // here.
            convertView = ((Activity) this.context).getLayoutInflater().inflate(this.layoutId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Photo item = this.photos.get(position);
        holder.title.setText(item.getTitle());
        // Runs on every bind, including reused cells, so the thumbnail is set again to the current
        // item's URL.
        this.imageLoader.displayImage(item.getThumbUrl(), holder.thumbnail);
        return convertView;
    }
}
