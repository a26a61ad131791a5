package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class SwatchColorListener2 implements ColorPickerDialog2 {
	final LineControl owner;
	final TextView swatch;
	final ChangeNotifier callback;
	
	/**
	 * The swatch is painted before checkChanged() so the tracker sees the new colour when it compares
	 * against its baseline.
	 */
	@Override
	public void onColorSelected (int color, View id) {					
		swatch.setBackgroundColor (color);	
		callback.checkChanged();
	}
	
	SwatchColorListener2 (LineControl owner, TextView swatch, 
			ChangeNotifier callback) {
		this.owner = owner;
		this.swatch = swatch;
		this.callback = callback;
	}
}
