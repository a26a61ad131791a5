/*
 * Ringtone callback that shows the chosen URI in the picker's label through its settings object,
 * then asks the picker's notifier to re-check for unsaved edits.
 */
package com.pridarix.pridarix;

import android.net.Uri;

class UriReceiverImpl implements RingtoneCallback {
	final PickerClickListener picker;

	@Override
	public void onUriSelected(Uri uri) {
		picker.settings.setRingtoneLabel(picker.label, uri);
		picker.notifier.checkChanged();
	}

	UriReceiverImpl(PickerClickListener pickerClickListener) {
		picker = pickerClickListener;
	}
}
