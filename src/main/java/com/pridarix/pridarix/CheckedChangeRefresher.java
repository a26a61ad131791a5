package com.pridarix.pridarix;

import android.widget.CompoundButton;

/**
 * Both check directions are forwarded, so the tracker decides whether anything differs.
 */
class CheckedChangeRefresher implements CompoundButton.OnCheckedChangeListener {
    final ChangeListener tracker;
    final DefaultPanelSettings owner;

    CheckedChangeRefresher(DefaultPanelSettings defaultPanelSettings, ChangeListener updatableTracker) {
        owner = defaultPanelSettings;
        tracker = updatableTracker;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tracker.onChanged();
    }
}
