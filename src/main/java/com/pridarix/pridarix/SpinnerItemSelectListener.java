/*
 * Asks the change notifier to recompare the form whenever a spinner selection is made, so the save
 * button tracks spinner edits.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectListener implements AdapterView.OnItemSelectedListener {
    final ResizableControlView parent;
    final ChangeNotifier callback;
    SpinnerItemSelectListener(ResizableControlView parentView,
                                     ChangeNotifier callback) {
        parent = parentView;
        this.callback = callback;
    }
    public void onItemSelected(AdapterView<?> adapterView,
                               View view, int position, long id) {
        callback.checkChanged();
    }

    /**
     * Clearing the selection is not treated as a change.
     */
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
