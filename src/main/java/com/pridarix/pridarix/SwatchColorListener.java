/*
 * Applies a color chosen in the picker as the background of txtSwatch, then calls
 * updater.checkChanged() so the editor registers a change.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class SwatchColorListener implements ColorPickerDialog2 {
	final PropGroupsEditor owner;
	final TextView txtSwatch;
	final ChangeNotifier updater;

	SwatchColorListener(PropGroupsEditor owner, TextView txtSwatch, ChangeNotifier updater) {
		this.owner = owner;
		this.txtSwatch = txtSwatch;
		this.updater = updater;
	}

	@Override
	public void onColorSelected(int color, View returnView)
	{
		txtSwatch.setBackgroundColor(color);
		updater.checkChanged();
	}
}
