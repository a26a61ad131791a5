/*
 * Spinner adapter that shows the second string of each pair in items, both in the closed spinner
 * and in its drop-down. ArrayAdapter keeps objects as its own list. When no view is recycled, each
 * view inflates the platform simple_spinner_item layout and casts it to TextView.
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

class PairSpinnerAdapter extends ArrayAdapter<String> {
  final AppState panel;
  /**
   * Only the second value of each pair is displayed. The first is not read here.
   */
  final List<Pair<String, String>> items;

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view = convertView;

    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
    }

    TextView txtView = ((TextView) (view));

    // The position indexes items directly, so items needs at least as many entries as objects, or
    // List.get throws.
    txtView.setText(items.get(position).second);

    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;

    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
    }

    TextView txtView = ((TextView) (view));

    txtView.setText(items.get(position).second);

    return view;
  }

  PairSpinnerAdapter(AppState panel, Context context, int resource, List<String> objects,
      List<Pair<String, String>> items) {
    super(context, resource, objects);
    this.panel = panel;
    this.items = items;
  }
}
