package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import dialog.ColorDialogs;
import dialog.ColorTarget;

class SectorColor1ClickListener implements View.OnClickListener
{
	final CircularGauge gauge;
	final TextView colorView;
	final Activity activity;
	final ColorTarget listener;

	@Override
	public void onClick(View v)
	{
		// The preview's colour seeds the dialog. With no background the dialog is not opened, and
		// a background that is not a ColorDrawable throws on the cast.
		ColorDrawable cd = (ColorDrawable)colorView.getBackground();
		if (cd!=null)
		{
			int selectColor=cd.getColor();
            ColorDialogs.show(activity, listener, selectColor, null, true);
		}
	}

	SectorColor1ClickListener(CircularGauge circularGauge, TextView colorPreview, Activity act,
			ColorTarget customColorHandler) {
		gauge=circularGauge;colorView=colorPreview;activity=act;listener=customColorHandler;
	}
}
