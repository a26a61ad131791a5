/*
 * When an index is chosen, shows the test result for that index, dismisses the wait dialog, clears
 * the connection's enabled flag and re-enables the action button.
 */
package com.pridarix.pridarix;

import android.widget.Button;

import app.dialog.WaitDialog;

class ValueCallback implements IndexListener {
    final EipmlConnection owner;
    final Button actionButton;

    @Override
    public void onIndexSelected(int selectedIndex) {
        owner.showTestResult(selectedIndex);
        WaitDialog.dismissInstance();
        owner.enabled = false;
        actionButton.setEnabled(true);
    }

    ValueCallback(EipmlConnection parent, Button button) {
        owner = parent;
        actionButton = button;
    }
}
