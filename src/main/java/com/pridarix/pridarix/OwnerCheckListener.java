/*
 * Passes every checked-state change to the ChangeNotifier's checkChanged. The new checked value is
 * ignored and only the change check is triggered.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class OwnerCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CircularGauge instance;
    final ChangeNotifier stateNotifier;

    OwnerCheckListener(CircularGauge parent, ChangeNotifier listener) {
        instance = parent;
        stateNotifier = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        stateNotifier.checkChanged();
    }
}
