/*
 * Resets the panel settings editor to the panel's current values: the background colour preview,
 * the refresh period in seconds and the keep-screen-on checkbox. It then disables the undo button,
 * since nothing is changed.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

class ValueRefreshListener implements View.OnClickListener
{
	final AppState panel;
	final TextView backColorView;
	final EditText refreshInput;
	final CheckBox keepScreenOnCheck;
	final Button undoButton;

	@Override
	public void onClick(View v) {
		// The cast assumes a ColorDrawable background; with none, the preview keeps its colour.
		ColorDrawable cd = (ColorDrawable)panel.pane.getBackground();
		if (cd!=null)
		backColorView.setBackgroundColor(cd.getColor());
		
		// updatePeriod is in milliseconds and is shown in seconds to one decimal, for example 2500
		// becomes "2.5". Locale.UK makes the decimal separator a dot.
		refreshInput.setText(String.format(Locale.UK, "%.1f", panel.updatePeriod/1000.0));
		keepScreenOnCheck.setChecked(panel.keepScreenOn);
		undoButton.setEnabled(false);
	}

	ValueRefreshListener(AppState a_paper, TextView tvBackcolor,
			EditText inpRefreshVal, CheckBox chkKeepScreenOn, Button btnValueRefreshBack) {
		panel=a_paper;backColorView=tvBackcolor;refreshInput=inpRefreshVal;
		keepScreenOnCheck=chkKeepScreenOn;undoButton=btnValueRefreshBack;
	}
}
