/*
 * Validates the panel property group and writes it back when the properties screen applies it.
 * apply returns WITHOUT_CHANGES while the apply button is disabled. On a bad period it marks that
 * field as the first invalid one, shows a toast and returns CAN_NOT. Otherwise it stores the
 * colour, the period in milliseconds and keep-screen-on, marks the notifier saved and returns
 * WHITH_CHANGES.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import app.changes.ChangeState;

/**
 * Applies the panel properties group: background colour, update period (entered in seconds,
 * 1.0 to 30.0) and keep screen on.
 */
class PanelPropsApplier implements ApplyCallback {
	final AppState panel;
	final Button applyButton;
	final EditText periodEdit;
	final Activity activity;
	final TextView backColorView;
	final CheckBox keepScreenOnCheck;
	final ChangeNotifier notifier;
	/** The swatch colour when the group was built (the layout's default when the pane has none). */
	final int shownColor;

	PanelPropsApplier(AppState panel, Button applyButton, EditText periodEdit, Activity activity, TextView backColorView, CheckBox keepScreenOnCheck, ChangeNotifier notifier) {
		this.panel = panel;
		this.applyButton = applyButton;
		this.periodEdit = periodEdit;
		this.activity = activity;
		this.backColorView = backColorView;
		this.keepScreenOnCheck = keepScreenOnCheck;
		this.notifier = notifier;
		// Taken once at construction so apply can tell whether the swatch was changed; the swatch
		// background must be a ColorDrawable for this cast.
		shownColor = ((ColorDrawable) backColorView.getBackground()).getColor();
	}

	@Override
	public ChangeState apply(int propGroup) {
		if (!applyButton.isEnabled()) return ChangeState.WITHOUT_CHANGES;
		double period;
		try {
			// Double.parseDouble expects a point as the decimal separator whatever the locale, and
			// empty text throws, so it is reported like any other invalid number.
			period = Double.parseDouble(periodEdit.getText().toString());
		} catch (NumberFormatException e) {
			panel.application.getPropsActivity().firstInvalidField = periodEdit;
			Toast.makeText(activity, String.format("'%s' %s", periodEdit.getText().toString(), activity.getString(R.string.not_valid_float_error)), Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		if (period < 1.0 || period > 30.0) {
			panel.application.getPropsActivity().firstInvalidField = periodEdit;
			String text = activity.getString(period < 1.0 ? R.string.update_period_too_small_error : R.string.update_period_too_big_error);
			// The broken limit is written into the message with the UK locale: entering 0.5
			// reports the lower limit 1.0.
			Toast.makeText(activity, String.format(Locale.UK, text, period < 1.0 ? 1.0 : 30.0), Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}
		ColorDrawable colorDrawable = (ColorDrawable) backColorView.getBackground();
		// A pane without background gets one only when a colour was picked.
		if (colorDrawable != null && (panel.pane.getBackground() != null || colorDrawable.getColor() != shownColor))
			panel.pane.setBackgroundColor(colorDrawable.getColor());
		// Seconds become whole milliseconds, rounded: 2.5 gives 2500 and 1.0004 gives 1000.
		panel.updatePeriod = (int) Math.round(period * 1000);
		panel.keepScreenOn = keepScreenOnCheck.isChecked();
		panel.rootView.setKeepScreenOn(panel.keepScreenOn);
		notifier.markSaved();
		return ChangeState.WHITH_CHANGES;
	}
}
