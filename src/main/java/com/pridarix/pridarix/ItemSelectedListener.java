/*
 * Calls the ChangeNotifier's checkChanged whenever the adapter view reports a selected item,
 * whatever its position; onNothingSelected does nothing.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ChangeNotifier owner;
    final CircularGauge instance;

    ItemSelectedListener(CircularGauge parent, ChangeNotifier listener) {
        instance = parent;
        owner = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View itemView, int position, long itemId) {
        owner.checkChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }
}
