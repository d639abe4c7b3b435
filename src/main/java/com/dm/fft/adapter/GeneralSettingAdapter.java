/*
 * A list adapter that pairs three parallel inputs by position: labels, icon resource ids and
 * StatusRecord items. It builds each row in code as icon, label text and a coloured state word.
 */
package com.dm.fft.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.StatusRecord;

import java.util.ArrayList;

/**
 * The diagnostics list: each row shows its icon, its label, the record's name and whether it is
 * active.
 */
public class GeneralSettingAdapter extends BaseAdapter {

    private final Context context;
    private final String[] labels;
    private final Integer[] icons;
    private final ArrayList<StatusRecord> items;

    public GeneralSettingAdapter(Context context, String[] labels, Integer[] icons, ArrayList<StatusRecord> items) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The row count comes from labels alone, so icons and items must be at least as long, or
        // getView throws IndexOutOfBoundsException.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is built on every call, because convertView is never reused.
        LinearLayout row = new LinearLayout(context);
        row.setPadding(16, 16, 16, 16);
        ImageView icon = new ImageView(context);
        icon.setImageResource(icons[position]);
        row.addView(icon);
        StatusRecord item = items.get(position);
        TextView label = new TextView(context);
        // The record's name goes on a second line only when it is non-empty. For example, label
        // "GPS" with name "On" shows "GPS\nOn", and an empty name shows just "GPS".
        label.setText(labels[position] + (item.getName() == null || item.getName().isEmpty() ? "" : "\n" + item.getName()));
        label.setPadding(16, 0, 16, 0);
        // Zero width with weight 1 lets the label take all the space between the icon and the
        // state text.
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView state = new TextView(context);
        state.setText(item.getActive() ? "Active" : "Inactive");
        // Active is shown in green and inactive in red.
        state.setTextColor(item.getActive() ? Color.rgb(27, 127, 54) : Color.rgb(198, 40, 40));
        row.addView(state);
        return row;
    }
}
