/*
 * Click handler that restores the gauge label form from the owner's stored values: text, typeface,
 * colour and text size. It then tells the change notifier that the form is saved.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

class ResetFormClickListener3 implements View.OnClickListener
{
	final CircularGauge owner;
	final EditText inputField;
	final Spinner spinner;
	final Activity activity;
	final TextView colorView;
	final EditText sizeField;
	final ChangeNotifier refresher;

	@Override
	public void onClick(View v)
	{
		inputField.setText(owner.labelText);
		// A fresh font adapter is installed first, because the stored typeface index is then
		// selected within it.
		spinner.setAdapter(TypefaceRegistry.createAdapter(activity));
		TypefaceRegistry.selectTypeface(spinner, owner.labelTypefaceIndex);
		colorView.setBackgroundColor(owner.labelColor);
		// Formatting with the UK locale keeps the size in ASCII digits, whatever the device's
		// locale.
		sizeField.setText(String.format(Locale.UK, "%d", owner.labelTextSize));
		// Called last, once every field holds the stored values.
		this.refresher.markSaved();
	}
	ResetFormClickListener3(CircularGauge _owner, EditText _inputField, Spinner _spinner, Activity _activity, TextView _colorView, EditText _sizeField, ChangeNotifier _refresher)
	{
	    super();
		owner = _owner;
		inputField = _inputField;
		spinner = _spinner;
		activity = _activity;
		colorView = _colorView;
		sizeField = _sizeField;
		this.refresher = _refresher;
	}
}
