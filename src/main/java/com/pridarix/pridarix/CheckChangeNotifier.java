package com.pridarix.pridarix;

import android.widget.CompoundButton;

/**
 * Every check change, in either direction, is forwarded to the tracker.
 */
class CheckChangeNotifier implements CompoundButton.OnCheckedChangeListener {
    final ChangeListener tracker;
    final SettingsScreen owner;

    CheckChangeNotifier(SettingsScreen settingsScreen, ChangeListener changeListener) {
        owner = settingsScreen;
        tracker = changeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tracker.onChanged();
    }
}
