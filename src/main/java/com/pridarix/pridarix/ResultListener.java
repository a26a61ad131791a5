package com.pridarix.pridarix;

import android.widget.Button;

import dialogs.BusyDialog;

class ResultListener implements SelectionListener {

    final OpcUaConnection owner;

    final Button button;

    ResultListener(OpcUaConnection aInstance, Button aButton) {
        owner = aInstance;
        button = aButton;
    }

    @Override
    public void onIndexSelected(int index) {
        // Ends the connection test by closing the busy dialog, clearing the running flag and
        // re-enabling the button, then shows the result for the index.
        BusyDialog.dismissInstance();
        owner.testRunning = false;
        button.setEnabled(true);
        owner.showConnectionTestResult(index);
    }
}
