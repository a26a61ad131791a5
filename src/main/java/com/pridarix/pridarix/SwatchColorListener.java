package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import dialog.ColorTarget;

class SwatchColorListener implements ColorTarget {
	final TrendControl owner;
	final TextView txtSwatch;
	final ChangeNotifier updater;

	SwatchColorListener(TrendControl owner, TextView txtSwatch, ChangeNotifier updater) {
		this.owner = owner;
		this.txtSwatch = txtSwatch;
		this.updater = updater;
	}

	@Override
	public void onColorSelected(int color, View returnView)
	{
		// Shows the picked colour on the swatch and flags the settings as changed.
		txtSwatch.setBackgroundColor(color);
		updater.notifyChanged();
	}
}
