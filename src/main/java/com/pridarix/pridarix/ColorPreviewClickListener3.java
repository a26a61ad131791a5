/*
 * Opens the colour picker seeded with the colour currently shown as the colour view's background,
 * and reports the picked colour to the given listener. With no background drawable nothing opens.
 * Unlike ColorApplyClickListener, it passes true as the picker's last flag.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPreviewClickListener3 implements View.OnClickListener
{
	final LineControl owner;
	final TextView colorView;
	final Activity activity;
	final ColorPickerDialog2 colorListener;

	@Override
	public void onClick(View v)
	{
		ColorDrawable drawable = (ColorDrawable)colorView.getBackground();
		if (drawable == null)
			return;
		int color = drawable.getColor();
		ColorPickerDialog.show(activity, colorListener, color, null, true);
	}
	ColorPreviewClickListener3(LineControl _owner, TextView _colorView, Activity _activity, ColorPickerDialog2 _colorListener)
	{
	    super();
		owner = _owner;
		colorView = _colorView;
		activity = _activity;
		colorListener = _colorListener;
	}
}
