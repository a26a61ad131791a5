/*
 * Triggers a recheck of unsaved changes for the resizable control each time the watched compound
 * button toggles, ignoring its new state.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class CheckedChangeRefresher2 implements CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier tracker;
    final ResizableControlView owner;

    CheckedChangeRefresher2(ResizableControlView colorSettings, ChangeNotifier updatableTracker) {
        owner = colorSettings;
        tracker = updatableTracker;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tracker.checkChanged();
    }
}
