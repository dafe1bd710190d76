/*
 * Binds a list of maps to a list view whose rows use different layouts. getItemViewType reads the
 * row's type from its map, and getView turns that type into a layout resource id. getView inflates
 * a view only when none is recycled, then writes each paired key's value into its view in a way
 * that depends on the widget class. The maps and arrays are kept as given and read on every
 * getView call, so changes the caller makes to them show up on the next redraw.
 */
package com.ralvovo.pregnancy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralvovo.pregnancy.utils.imageloader.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of several layouts: a row's "itemType" is the index of its layout in layouts. For that
 * layout, the i-th "from" key fills the i-th "to" view.
 */
public class SocialStreamAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Map<String, Object>> data;
    private final int[] layouts;
    /**
     * Keyed by layout resource id, not by item type; getView looks up layouts[itemType] first and
     * uses that id here and in to.
     */
    private final HashMap<Integer, String[]> from;
    private final HashMap<Integer, int[]> to;
    private final DisplayImageOptions options;

    public SocialStreamAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
                               HashMap<Integer, String[]> from, HashMap<Integer, int[]> to,
                               int arg1, int arg2, DisplayImageOptions options) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.layouts = layouts;
        this.from = from;
        this.to = to;
        this.options = options;
    }

    public SocialStreamAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
                               HashMap<Integer, String[]> from, HashMap<Integer, int[]> to,
                               int arg1, int arg2, DisplayImageOptions options, int itemCount, int pos) {
        this(context, data, layouts, from, to, arg1, arg2, options);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The view-type count is layouts.length, so every row's itemType must lie in
     * 0..layouts.length-1, which also keeps the layouts lookup in getView in range.
     */
    @Override
    public int getViewTypeCount() {
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the row's itemType, so a row without that key, or with a non-Integer value,
        // throws here.
        return (Integer) data.get(position).get("itemType");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout = layouts[getItemViewType(position)];
        // The list only hands back a recycled view of the same view type, so a reused view already
        // has this layout and only a fresh one is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        Map<String, Object> row = data.get(position);
        String[] keys = from.get(layout);
        int[] ids = to.get(layout);
        // Pairs stop at the shorter array: for example, 3 keys with 2 ids bind only the first two,
        // and the third key is ignored.
        for (int i = 0; i < Math.min(keys.length, ids.length); i++) {
            View view = convertView.findViewById(ids[i]);
            Object value = row.get(keys[i]);
            // The value goes through String.valueOf, so an Integer 4 and a String "3.5" both
            // parse; a missing key gives the text "null", which Float.parseFloat rejects.
            if (view instanceof RatingBar) {
                ((RatingBar) view).setRating(Float.parseFloat(String.valueOf(value)));
            } else if (view instanceof ImageView) {
                // The value is cast to String, so an image key must hold a String or null, and the
                // shared options apply to every image in the list.
                ImageLoaderUtils.displayImageForIv((ImageView) view, (String) value, options);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? null : value.toString());
            }
        }
        return convertView;
    }
}
