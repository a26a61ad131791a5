package com.pridarix.pridarix;

import android.widget.CompoundButton;

/**
 * Both check directions are forwarded to the tracker.
 */
class CheckedChangeRefresher2 implements CompoundButton.OnCheckedChangeListener {
    final ChangeListener tracker;
    final ColorSettings owner;

    CheckedChangeRefresher2(ColorSettings colorSettings, ChangeListener updatableTracker) {
        owner = colorSettings;
        tracker = updatableTracker;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tracker.onChanged();
    }
}
