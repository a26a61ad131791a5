/*
 * Applies a color chosen in the picker as the background of txtColor, then calls
 * updater.checkChanged() so the editor registers a change.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class GaugeColorListener implements ColorPickerDialog2 {
	final CircularGauge gauge;
	final TextView txtColor;
	final ChangeNotifier updater;

	GaugeColorListener(CircularGauge gauge, TextView txtColor, ChangeNotifier updater) {
		this.gauge = gauge;
		this.txtColor = txtColor;
		this.updater = updater;
	}

	@Override
	public void onColorSelected(int color, View returnView)
	{
		txtColor.setBackgroundColor(color);
		updater.checkChanged();
	}
}
