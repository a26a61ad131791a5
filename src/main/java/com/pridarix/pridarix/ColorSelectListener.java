/*
 * Receives the colour picked in the dialog and paints it as the preview view's background. It then
 * asks the change notifier to check again whether the form differs from its saved state.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class ColorSelectListener implements ColorPickerDialog2
{
	@Override
	public void onColorSelected(int color, View rootView)
	{
		colorView.setBackgroundColor(color);
		this.refresher.checkChanged();
	}
	final TextFormatProp owner;
	final TextView colorView;
	final ChangeNotifier refresher;

	ColorSelectListener(TextFormatProp _owner, TextView _colorView, ChangeNotifier _refresher)
	{
	    super();
		owner = _owner;
		colorView = _colorView;
		this.refresher = _refresher;
	}
}
