/*
 * Triggers the ChangeNotifier's change check each time the adapter view reports a selected item,
 * whatever its position. Clearing the selection is ignored. The PropGroupsEditor reference is only
 * stored.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    final PropGroupsEditor owner;
    final ChangeNotifier editor;

    SpinnerSelectedListener(PropGroupsEditor parent, ChangeNotifier listener) {
        owner = parent;
        editor = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View itemView, int position, long itemId) {
        editor.checkChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }
}
