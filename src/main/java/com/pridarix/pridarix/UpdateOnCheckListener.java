/*
 * Checked-state listener that forwards every toggle of a compound button to the change notifier's
 * checkChanged, without passing on which button changed or its new state.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class UpdateOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier updater;
    final ImageOverlayProp owner;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updater.checkChanged();
    }

    UpdateOnCheckListener(ImageOverlayProp colorSettings, ChangeNotifier listener) {
        owner = colorSettings;
        updater = listener;
    }
}
