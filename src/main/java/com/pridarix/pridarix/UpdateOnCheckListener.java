package com.pridarix.pridarix;

import android.widget.CompoundButton;

/**
 * Any check change, on or off, marks the settings as modified; the new state itself is ignored.
 */
class UpdateOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeListener updater;
    final ColorSettingsView owner;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updater.onModified();
    }

    UpdateOnCheckListener(ColorSettingsView colorSettings, ChangeListener listener) {
        owner = colorSettings;
        updater = listener;
    }
}
