/*
 * Triggers a recheck of unsaved changes in the default panel settings each time the watched
 * compound button toggles, ignoring its new state.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class CheckedChangeRefresher implements CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier tracker;
    final DefaultPanelSettings owner;

    CheckedChangeRefresher(DefaultPanelSettings defaultPanelSettings, ChangeNotifier updatableTracker) {
        owner = defaultPanelSettings;
        tracker = updatableTracker;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tracker.checkChanged();
    }
}
