/*
 * Forwards every checked-state change of a compound button to the ChangeNotifier's checkChanged,
 * ignoring the new checked value; the DefaultPanelSettings reference is only stored.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier owner;
    final DefaultPanelSettings instance;

    CheckChangeListener(DefaultPanelSettings parent, ChangeNotifier listener) {
        instance = parent;
        owner = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.checkChanged();
    }
}
