/*
 * Index callback that, once a test finishes, shows the result for the given index, closes the wait
 * dialog, clears the connection's enabled flag and re-enables the test button.
 */
package com.pridarix.pridarix;

import android.widget.Button;

import app.dialog.WaitDialog;

class ReenableButtonCallback implements IndexListener {
    final EipConnection owner;
    final Button button;

    @Override
    public void onIndexSelected(int index) {
        owner.showTestResult(index);
        WaitDialog.dismissInstance();
        owner.enabled = false;
        button.setEnabled(true);
    }

    ReenableButtonCallback(EipConnection settingsData, Button testButton) {
        owner = settingsData;
        button = testButton;
    }
}
