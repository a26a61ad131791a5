/*
 * Spinner adapter that shows each item, a FontEntry, as its own label drawn in its own typeface,
 * so the font list previews itself. getView renders the closed spinner and getDropDownView renders
 * the open list. Both reuse convertView when given one and otherwise inflate the matching platform
 * spinner layout, whose root is a TextView.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ItemSpinnerAdapter extends ArrayAdapter
{
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		TextView textView = (TextView)convertView;
		FontEntry font = (FontEntry)getItem(position);
		textView.setTypeface((Typeface)font.getTypeface());
		textView.setText((CharSequence)font.getLabel());
		return textView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
		TextView textView = (TextView)convertView;
		FontEntry font = (FontEntry)getItem(position);
		textView.setTypeface((Typeface)font.getTypeface());
		textView.setText((CharSequence)font.getLabel());
		return textView;
	}
	/**
	 * The resource id is handed to ArrayAdapter, but both view methods inflate their own platform
	 * layouts instead.
	 */
	ItemSpinnerAdapter(Context _context, int textViewResourceId, List _objects)
	{
		super(_context, textViewResourceId, _objects);
	}
}
