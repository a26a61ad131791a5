/*
 * Spinner adapter whose items are Pairs and whose rows show each pair's second element. Every item
 * must be a Pair whose second value is a CharSequence, or the casts fail. The drop-down rows and
 * the closed spinner use different built-in layouts.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class PairSpinnerAdapter2 extends ArrayAdapter {
    PairSpinnerAdapter2(Context context, int resource, List list) {
        super(context, resource, list);
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; only a missing one is inflated from the drop-down
        // item layout.
        if (convertView != null) {
        }
        else {
            convertView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText((CharSequence)
                ((Pair) getItem(position)).second);
        return convertView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_spinner_item, parent, false);
        }
        TextView v = (TextView) convertView;
        // The first element of the pair is never shown; only the second is displayed.
        v.setText((CharSequence) ((Pair) getItem(position)).second);
        return convertView;
    }
}
