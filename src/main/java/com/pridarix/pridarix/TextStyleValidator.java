/*
 * Validates and applies the scale label settings of a PropGroupsEditor. apply does nothing while
 * the apply button is disabled. It parses the text size and rejects values that do not parse or
 * fall outside 1 to 64, marking the size field through the props activity's firstInvalidField and
 * showing a toast. On success it copies text, size, typeface and color to the editor, rebuilds its
 * scale label paint, restarts its calculation, redraws, marks the editor saved through the
 * notifier and records the property group.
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

class TextStyleValidator implements ApplyCallback {
	final PropGroupsEditor control;
	final Button applyButton;
	final EditText sizeField;
	final Activity activity;
	final EditText labelField;
	final Spinner typefaceSpinner;
	final TextView colorView;
	final ChangeNotifier notifier;

	@Override
	public ChangeState apply(int propGroup) {		
		// A disabled apply button is reported as no changes, and the editor is left untouched.
		if (!applyButton.isEnabled()) return ChangeState.WITHOUT_CHANGES;
		
		// Cleared first so a field marked by an earlier failed apply does not stay marked.
		this.control.suppApp.getPropsActivity().firstInvalidField = null;
		
		int textSize = 0;
		try {
			// Mark the field being parsed so a failure can be reported against it
			this.control.suppApp.getPropsActivity().firstInvalidField = sizeField;
			textSize = Integer.parseInt(sizeField.getText().toString());
			this.control.suppApp.getPropsActivity().firstInvalidField = null;
		} 
		catch (Exception ex) {
			// firstInvalidField is still sizeField here, because the reset after parseInt is
			// skipped when it throws; e.g. input 'abc' gives a toast quoting 'abc'.
			String s = String.format("'%s' %s", this.control.suppApp.getPropsActivity().firstInvalidField.getText().toString(), activity.getString(R.string.not_valid_int_error));
			Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		// Zero and negative sizes parse but are rejected here; e.g. '0' or '-5' give a toast
		// quoting the typed text.
		if (textSize <= 0) {
			this.control.suppApp.getPropsActivity().firstInvalidField = sizeField;
			Toast.makeText(activity, String.format("'%s' %s", sizeField.getText().toString(), activity.getString(R.string.not_valid_int_error)), Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		// Maximum accepted text size is 64
		if (textSize > 64) {
			// The field stays marked.
			this.control.suppApp.getPropsActivity().firstInvalidField = sizeField;
			String text = String.format(Locale.UK, "%s %d", activity.getResources().getString(R.string.text_size_too_big), 64);
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		
		this.control.scaleLabelText = labelField.getText().toString();
		this.control.scaleLabelTextSize = textSize;
		// Assumes the spinner lists TypefaceRegistry.getEntries() in the same order, since the
		// selected position indexes that list.
		this.control.scaleLabelTypefaceIndex = (Integer) ((FontEntry) TypefaceRegistry.getEntries().get(typefaceSpinner.getSelectedItemPosition())).getId();
		this.control.scaleLabelTypeface = TypefaceRegistry.getTypeface(this.control.scaleLabelTypefaceIndex);

		ColorDrawable colorDrawable = (ColorDrawable) colorView.getBackground();
		// A null background leaves the previous scale label color in place.
		if (colorDrawable != null) this.control.scaleLabelColor = colorDrawable.getColor();
		
		// The paint gets the size converted by dpToZoomedPx, while scaleLabelTextSize keeps the
		// value as typed.
		this.control.scaleLabelPaint.setTextSize(this.control.panelFragment.dpToZoomedPx(this.control.scaleLabelTextSize));
		this.control.scaleLabelPaint.setTypeface(this.control.scaleLabelTypeface);
		this.control.scaleLabelPaint.setColor(this.control.scaleLabelColor);
		
		// restartCalculation is called after the paint is updated, so it sees the new size,
		// typeface and color.
		this.control.restartCalculation();
		this.control.invalidate();
		
		// markSaved runs only after every check passes, so after a rejected apply checkChanged
		// still compares against the previous saved state.
		this.notifier.markSaved();
		
		this.control.setLastPropGroupEdited(propGroup);
		return ChangeState.WHITH_CHANGES;
	}

	TextStyleValidator(PropGroupsEditor trendControl, Button button, EditText editText, Activity activity, EditText editText2, Spinner spinner, TextView textView, ChangeNotifier changeNotifier) {
		control = trendControl;
		applyButton = button;
		sizeField = editText;
		this.activity = activity;
		labelField = editText2;
		typefaceSpinner = spinner;
		colorView = textView;		
		notifier = changeNotifier;
	}
}
