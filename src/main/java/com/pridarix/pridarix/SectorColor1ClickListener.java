/*
 * Opens a colour picker preset to the colour of a preview view's background and passes the picked
 * colour to the supplied dialog listener.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class SectorColor1ClickListener implements View.OnClickListener
{
	final CircularGauge gauge;
	final TextView colorView;
	final Activity activity;
	final ColorPickerDialog2 listener;

	@Override
	public void onClick(View v)
	{
		// The cast assumes a ColorDrawable background; with no background, the click does nothing.
		ColorDrawable cd = (ColorDrawable)colorView.getBackground();
		if (cd!=null)
		{
			int selectColor=cd.getColor();
            ColorPickerDialog.show(activity, listener, selectColor, null, true);
		}
	}

	SectorColor1ClickListener(CircularGauge circularGauge, TextView colorPreview, Activity act,
			ColorPickerDialog2 customColorHandler) {
		gauge=circularGauge;colorView=colorPreview;activity=act;listener=customColorHandler;
	}
}
