/*
 * Spinner listener that asks its ChangeNotifier to re-check for changes on every selection.
 * Clearing the selection triggers nothing.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {
	final PropGroupsEditor owner;
	final ChangeNotifier callback;
	
	SpinnerSelectionListener3 (PropGroupsEditor owner, ChangeNotifier callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void onItemSelected (AdapterView parent, View view, int position, long id) {
		callback.checkChanged();
	}

	@Override
	public void onNothingSelected (AdapterView<?> adapterView) {}
}
