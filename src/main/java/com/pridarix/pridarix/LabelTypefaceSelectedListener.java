/*
 * Spinner listener that asks the change notifier to re-check for unsaved edits whenever a typeface
 * is selected; clearing the selection does nothing, and neither callback uses the stored gauge.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;

class LabelTypefaceSelectedListener implements AdapterView.OnItemSelectedListener {
	final CircularGauge gauge;
	final ChangeNotifier notifier;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		notifier.checkChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	LabelTypefaceSelectedListener(CircularGauge circularGauge, ChangeNotifier changeNotifier) {
		gauge = circularGauge;
		notifier = changeNotifier;
	}
}
