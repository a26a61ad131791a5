package com.pridarix.pridarix;

import android.widget.CompoundButton;

/**
 * Passes the Modbus form's check box changes to its text watcher, with null for the Editable.
 */
class CheckedChangeWatcher implements CompoundButton.OnCheckedChangeListener {
    final ModbusConnectionControl owner;
    final FormChangeWatcher watcher;

    CheckedChangeWatcher(ModbusConnectionControl connection, FormChangeWatcher formWatcher) {
        owner = connection;
        watcher = formWatcher;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        watcher.afterTextChanged(null);
    }
}
