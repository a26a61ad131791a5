package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    final PropGroupsEditor owner;
    final ChangeListener editor;

    SpinnerSelectedListener(PropGroupsEditor parent, ChangeListener listener) {
        owner = parent;
        editor = listener;
    }

    /**
     * Any selection, including re-selecting the same item, reports a change; clearing the
     * selection does not.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View itemView, int position, long itemId) {
        editor.notifyChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }
}
