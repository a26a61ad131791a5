/*
 * Index listener that, once an index is chosen, shows the connection test for it, dismisses the
 * current WaitDialog instance, clears the owner's enabled flag and re-enables the button.
 */
package com.pridarix.pridarix;

import android.widget.Button;

import app.dialog.WaitDialog;

class TestButtonHolder implements IndexListener {
    final ModbusConnectionControl owner;
    final Button button;

    @Override
    public void onIndexSelected(int i) {
        owner.showConnectionTest(i);
        WaitDialog.dismissInstance();
        owner.enabled = false;
        button.setEnabled(true);
    }

    TestButtonHolder(ModbusConnectionControl connectionControl, Button button) {
        owner = connectionControl;
        this.button = button;
    }
}
