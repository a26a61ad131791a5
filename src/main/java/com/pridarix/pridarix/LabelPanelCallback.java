/*
 * Validates and applies the label settings of a CircularGauge panel. apply does nothing while the
 * apply button is disabled. It parses the text size and rejects values that do not parse or fall
 * outside 1 to 64, marking the size field through the props activity's firstInvalidField and
 * showing a toast. On success it copies text, size, typeface and color to the gauge, rebuilds its
 * label paint, redraws, marks the editor saved through the notifier and records the property
 * group.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import app.changes.ChangeState;

class LabelPanelCallback implements ApplyCallback {
	final CircularGauge gauge;
	final Button applyButton;
	final EditText sizeField;
	final Activity activity;
	final EditText labelField;
	final Spinner typefaceSpinner;
	final TextView colorView;
	final ChangeNotifier notifier;

	@Override
	public ChangeState apply(int propGroup) {
		// A disabled apply button is reported as no changes, and the gauge is left untouched.
		if (!applyButton.isEnabled()) return ChangeState.WITHOUT_CHANGES;
		
		// Cleared first so a field marked by an earlier failed apply does not stay marked.
		this.gauge.app2.getPropsActivity().firstInvalidField = null;
		
		int textSize = 0;
		try {
			// Mark the field being parsed so a failure can be reported against it
			this.gauge.app2.getPropsActivity().firstInvalidField = sizeField;
			textSize = Integer.parseInt(sizeField.getText().toString());
			this.gauge.app2.getPropsActivity().firstInvalidField = null;
		} 
		catch (Exception ex) {
			// firstInvalidField still points at sizeField here, because the reset after parseInt
			// is skipped when it throws; e.g. input '12a' gives a toast quoting '12a'.
			String s = String.format("'%s' %s", this.gauge.app2.getPropsActivity().firstInvalidField.getText().toString(), activity.getString(R.string.not_valid_int_error));
			Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		// A text size must be positive
		if (textSize <= 0) {
			this.gauge.app2.getPropsActivity().firstInvalidField = sizeField;
			String s = String.format("'%s' %s", sizeField.getText().toString(), activity.getString(R.string.not_valid_int_error));
			Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		// Maximum accepted text size is 64
		if (textSize > 64) {
			// Sizes above the upper bound are rejected here.
			this.gauge.app2.getPropsActivity().firstInvalidField = sizeField;
			// The limit is formatted with Locale.UK, so the message shows 64 in Western digits
			// whatever the device locale.
			String text = String.format(Locale.UK, "%s %d", activity.getResources().getString(R.string.text_size_too_big), 64);
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		
		this.gauge.labelText = labelField.getText().toString();
		this.gauge.labelTextSize = textSize;
		// The spinner position indexes TypefaceRegistry.getEntries(), so the spinner must list the
		// same items in the same order.
		this.gauge.labelTypefaceIndex = (Integer) ((FontEntry) TypefaceRegistry.getEntries().get(typefaceSpinner.getSelectedItemPosition())).getId();
		this.gauge.labelTypeface = TypefaceRegistry.getTypeface(this.gauge.labelTypefaceIndex);

		ColorDrawable colorDrawable = (ColorDrawable) colorView.getBackground();
		// A null background leaves the gauge's previous label color in place.
		if (colorDrawable != null) this.gauge.labelColor = colorDrawable.getColor();
	 	
		// The paint gets the size converted by dpToZoomedPx, while labelTextSize keeps the value
		// as typed.
		this.gauge.labelPaint.setTextSize(this.gauge.panelFragment.dpToZoomedPx(this.gauge.labelTextSize));
		this.gauge.labelPaint.setTypeface(this.gauge.labelTypeface);
		this.gauge.labelPaint.setColor(this.gauge.labelColor);
				
		this.gauge.scheduleRedraw();
		this.gauge.invalidate();
		
		// markSaved runs only after every check passes, so after a rejected apply checkChanged
		// still compares against the previous saved state.
		this.notifier.markSaved();
		
		this.gauge.setLastPropGroupEdited(propGroup);
		return ChangeState.WHITH_CHANGES;
	}

	LabelPanelCallback(CircularGauge circularGauge, Button button, EditText editText, Activity activity, EditText editText2, Spinner spinner, TextView textView, ChangeNotifier changeNotifier) {
		gauge = circularGauge;
		applyButton = button;
		sizeField = editText;
		this.activity = activity;
		labelField = editText2;
		typefaceSpinner = spinner;
		colorView = textView;
		notifier = changeNotifier;
	}
}
