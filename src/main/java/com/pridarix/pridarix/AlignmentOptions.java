/*
 * Maps integer alignment keys to Android text alignments and keeps one static list of key/label
 * pairs that backs an alignment spinner. Until loadOptions fills the list from string resources,
 * it is empty, so selectOption selects nothing and the adapter shows no items; each further
 * loadOptions call appends the three pairs again.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.text.Layout;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

class AlignmentOptions {

	// Pairs of alignment key (0 center, 10 left, 20 right) and display label
	private static final List options = new ArrayList();
	
	/**
	 * Key 0 centers and 20 gives ALIGN_OPPOSITE; 10 and any unknown key fall through to
	 * ALIGN_NORMAL.
	 */
	public static Layout.Alignment toAlignment(int align) {
		switch (align) {
		case 0:
			return Layout.Alignment.ALIGN_CENTER;
		case 20:
			return Layout.Alignment.ALIGN_OPPOSITE;
		}
		return Layout.Alignment.ALIGN_NORMAL;
	}
	
	@SuppressWarnings("unchecked")
	public static void loadOptions(Context context) {
		options.add(new Pair(0, context.getString(R.string.align_center)));
		options.add(new Pair(10, context.getString(R.string.align_left)));
		options.add(new Pair(20, context.getString(R.string.align_right)));
	}
	
	public static void selectOption(Spinner spinner, int key) {
		List options = getOptions();
		for (int i = 0; i < options.size(); i++) {
			Pair pair = (Pair)options.get(i);
			// The loop has no break, so with duplicate keys the last matching position is
			// selected; an unknown key leaves the selection unchanged.
			if ((Integer)pair.first==key) spinner.setSelection(i);
		}		
	}
	
	public static List getOptions() {
		return options;
	}

	public static ArrayAdapter createAdapter(Context context) {
		return new SpinnerItemAdapter(context, android.R.layout.simple_spinner_item, options);
	}
}
