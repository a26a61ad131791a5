/*
 * Shows the extra settings layout only while the spinner's entry at position 1 is selected, and
 * reports every selection to the change notifier.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final OpcUaConnection owner;
	final RelativeLayout layout;
	final Spinner spinner;
	final ChangeNotifier callback;

	SpinnerSelectionListener(OpcUaConnection owner, RelativeLayout layout, Spinner spinner, ChangeNotifier callback) {
		this.owner = owner;
		this.layout = layout;
		this.spinner = spinner;
		this.callback = callback;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner's own current position is read rather than the position argument; any
		// position other than 1, including 0, uses GONE, so the hidden layout takes no space.
		layout.setVisibility((spinner.getSelectedItemPosition() == 1) ? View.VISIBLE : View.GONE);
		callback.checkChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
