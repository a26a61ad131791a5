/*
 * Opens a colour picker seeded with the colour shown as a view's background, and reports the pick
 * to the given picker target.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPickClickListener2 implements View.OnClickListener {
	final CircularGauge owner;
	final TextView colorView;
	final Activity activity;
	final ColorPickerDialog2 target;

	ColorPickClickListener2(CircularGauge owner, TextView colorView, Activity activity, ColorPickerDialog2 target) {
		this.owner=owner;
		this.colorView=colorView;
		this.activity=activity;
		this.target=target;
	}

	@Override
	public void onClick(View v)
	{
		// The background must be a ColorDrawable or null. When it is null, no picker opens.
		ColorDrawable backDraw=(ColorDrawable)colorView.getBackground();
		if(backDraw!=null) {
			int color=backDraw.getColor();
			ColorPickerDialog.show(activity,target,color, null, true);
		}
	}
}
