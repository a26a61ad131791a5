/*
 * Spinner adapter whose rows show text from a separate list rather than from the adapter's own
 * objects. In the drop-down, the entry whose index equals the number of connections is collapsed
 * to zero height, so it can be shown as the selected value but not picked from the list.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class DropDownSpinnerAdapter extends ArrayAdapter {
    final AppState owner;
    final List items;
    DropDownSpinnerAdapter(AppState appState, Context context, int resource, List objects,
                                  List list) {
        super(context, resource, objects);
        owner = appState;
        items = list;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view with height 0 is the collapsed entry; reusing it for another row would
        // leave that row invisible, so a fresh view is inflated.
        if ((convertView == null) || (convertView.getHeight() == 0)) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_spinner_item, parent, false);
        }
        TextView v = (TextView) convertView;
        v.setText((CharSequence) items.get(position));
        // With 3 connections, position 3 gets height 0 in the drop-down; getView does not collapse
        // it, so it still shows when selected.
        if (position == AppState.connections.size()) {
            v.setHeight(0);
        }
        return convertView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView).setText((CharSequence) items.get(position));
        return convertView;
    }
}
