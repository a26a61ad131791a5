/*
 * Asks the change tracker to recheck for unsaved edits each time the watched button is toggled.
 * The new checked value itself is not used.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class CheckChangeNotifier implements CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier tracker;
    final TextStatesView owner;

    CheckChangeNotifier(TextStatesView settingsScreen, ChangeNotifier changeListener) {
        owner = settingsScreen;
        tracker = changeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tracker.checkChanged();
    }
}
