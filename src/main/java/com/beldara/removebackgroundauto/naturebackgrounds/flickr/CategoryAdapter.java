/*
 * Backs a grid with two parallel arrays. The length of names alone sets the count, and each
 * position reads names[position] and icons[position], so icons must be at least as long as names.
 * Item ids are simply positions.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldara.removebackgroundauto.R;

/**
 * Grid of popular searches: each cell shows a category's icon above its name; names and icons
 * are indexed by the same position.
 */
public class CategoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] names;
    private final int[] icons;

    public CategoryAdapter(Context context, String[] names, int[] icons) {
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new cell; a recycled one keeps its layout and has its
        // icon and text rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nature_category_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.imageview_category_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.textview_category_name)).setText(names[position].trim());
        // The name shown is trimmed of surrounding whitespace, while getItem still returns the
        // untrimmed string.
        return convertView;
    }
}
