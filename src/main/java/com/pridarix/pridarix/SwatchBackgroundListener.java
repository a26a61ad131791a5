/*
 * Colour picker callback that paints the swatch before calling checkChanged. Trackers that read
 * the swatch's background then compare using the new colour.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class SwatchBackgroundListener implements ColorPickerDialog2 {
	final AppState owner;
	final TextView swatch;
	final ChangeNotifier callback;
	
	@Override
	public void onColorSelected (int color, View id) {					
		swatch.setBackgroundColor (color);	
		callback.checkChanged();
	}
	
	SwatchBackgroundListener (AppState owner, TextView swatch, 
			ChangeNotifier callback) {
		this.owner = owner;
		this.swatch = swatch;
		this.callback = callback;
	}
}
