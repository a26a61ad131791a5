/*
 * Validates the text size, then copies the spinner choices and colour into the TextFormatProp and
 * redraws it. Each rejection points firstInvalidField at the size field, shows a toast and returns
 * CAN_NOT, and the control is left unchanged. Spinner positions index straight into the option
 * lists, so each list must be in the same order as the one its spinner's adapter shows.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import app.changes.ChangeState;

/**
 * Applies the text format group: typeface, alignments, text size (at most 64) and colour.
 */
class ApplyTextSizeChangesListener implements ApplyCallback {
	final TextFormatProp control;
	final Button applyButton;
	final EditText sizeField;
	final Activity activity;
	final Spinner typefaceSpinner;
	final Spinner horzAlignSpinner;
	final Spinner vertAlignSpinner;
	final TextView colorView;
	final ChangeNotifier notifier;

	ApplyTextSizeChangesListener(TextFormatProp control, Button applyButton, EditText sizeField, Activity activity, Spinner typefaceSpinner, Spinner horzAlignSpinner, Spinner vertAlignSpinner, TextView colorView, ChangeNotifier notifier) {
		this.control = control;
		this.applyButton = applyButton;
		this.sizeField = sizeField;
		this.activity = activity;
		this.typefaceSpinner = typefaceSpinner;
		this.horzAlignSpinner = horzAlignSpinner;
		this.vertAlignSpinner = vertAlignSpinner;
		this.colorView = colorView;
		this.notifier = notifier;
	}

	@Override
	public ChangeState apply(int propGroup) {
		// A disabled apply button means nothing was edited.
		if (!applyButton.isEnabled()) return ChangeState.WITHOUT_CHANGES;
		int textSize;
		try {
			// Text such as "12.5" or an empty field throws here.
			textSize = Integer.parseInt(sizeField.getText().toString());
		} catch (NumberFormatException ex) {
			control.application.getPropsActivity().firstInvalidField = sizeField;
			Toast.makeText(activity, String.format("'%s' %s", sizeField.getText().toString(), activity.getString(R.string.not_valid_int_error)), Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		// Values like "0" or "-3" parse but are refused with the same message as non-numbers.
		if (textSize <= 0) {
			control.application.getPropsActivity().firstInvalidField = sizeField;
			Toast.makeText(activity, String.format("'%s' %s", sizeField.getText().toString(), activity.getString(R.string.not_valid_int_error)), Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		if (textSize > 64) {
			control.application.getPropsActivity().firstInvalidField = sizeField;
			// The limit of 64 is formatted into the message.
			Toast.makeText(activity, String.format(Locale.UK, "%s %d", activity.getString(R.string.text_size_too_big), 64), Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		// Assigned only after all three checks pass.
		control.textSize = textSize;
		// The control stores the registry entry's id and resolves the typeface from that id, not
		// from the spinner position.
		control.typefaceId = ((FontEntry) TypefaceRegistry.getEntries().get(typefaceSpinner.getSelectedItemPosition())).getId();
		control.typeface = TypefaceRegistry.getTypeface(control.typefaceId);
		control.horzAlign = (Integer) ((Pair) AlignmentOptions.getOptions().get(horzAlignSpinner.getSelectedItemPosition())).first;
		// Maps the position through the shared alignment list to a vertAlign code of 0, 10 or 20.
		control.vertAlign = AlignmentLists.getAlignments().get(vertAlignSpinner.getSelectedItemPosition()).first;
		ColorDrawable colorDrawable = (ColorDrawable) colorView.getBackground();
		// A background that is not set leaves the previous colour in place.
		if (colorDrawable != null) control.textColor = colorDrawable.getColor();
		// The paint gets the new typeface and colour before updateTextPaint and the redraw.
		control.textPaint.setTypeface(control.typeface);
		control.textPaint.setColor(control.textColor);
		control.updateTextPaint();
		control.invalidate();
		notifier.markSaved();
		control.setLastPropGroupEdited(propGroup);
		return ChangeState.WHITH_CHANGES;
	}
}
