/*
 * Callback for the end of a connection test: it dismisses the wait dialog, clears the running
 * flag, re-enables the button and shows the result for the given index.
 */
package com.pridarix.pridarix;

import android.widget.Button;

import app.dialog.WaitDialog;

class ResultListener implements IndexListener {

    final OpcUaConnection owner;

    final Button button;

    ResultListener(OpcUaConnection aInstance, Button aButton) {
        owner = aInstance;
        button = aButton;
    }

    @Override
    public void onIndexSelected(int index) {
        WaitDialog.dismissInstance();
        owner.testRunning = false;
        button.setEnabled(true);
        owner.showConnectionTestResult(index);
    }
}
