/*
 * Click listener that starts ringtone picking through the hosting PropsActivity, handing it a
 * UriReceiverImpl built on this listener, which later updates the label through the settings
 * object and re-checks for changes.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

class PickerClickListener implements View.OnClickListener {
	final DefaultPanelSettings settings;
	final TextView label;
    final ChangeNotifier notifier;
    final Activity activity;

	@Override
	public void onClick(View view) {
        // The activity must be a PropsActivity, or the cast below throws ClassCastException.
        RingtoneCallback receiver = new UriReceiverImpl(this);
        ((PropsActivity) activity).pickRingtone(receiver);
	}

	PickerClickListener(DefaultPanelSettings settingsControl, TextView label, ChangeNotifier notifier, Activity activity) {
		settings = settingsControl;
		this.label = label;
        this.notifier = notifier;
        this.activity = activity;
	}
}
