package com.pridarix.pridarix;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Each item must be a Pair whose second element is a CharSequence. Only that element is shown.
 */
class SpinnerItemAdapter extends ArrayAdapter {
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when one is given, and inflates a new one only when none is.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        // Populate the data into the template view using the data object
        Pair dataItem = (Pair) getItem(position);
        TextView tv = (TextView)view;
        tv.setText((CharSequence) dataItem.second);

        // Return the completed view to render on screen
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same binding as the drop-down, but with the collapsed spinner layout.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        // Populate the data into the template view using the data object
        Pair dataItem = (Pair) getItem(position);
        TextView tv = (TextView)view;
        tv.setText((CharSequence) dataItem.second);

        // Return the completed view to render on screen
        return view;
    }
    SpinnerItemAdapter(Context context, int ResId, List devices) {
        super(context, ResId, devices);
    }
}
