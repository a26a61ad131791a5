/*
 * Starts a connection test from the properties form. It applies the pending settings for the given
 * direction. If they are accepted, it clears endpointUrls, disables the connect button, posts a
 * message with what = 25 to the worker thread's handler and shows a wait dialog.
 */
package com.pridarix.pridarix;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import app.changes.ChangeState;
import app.dialog.WaitDialog;

class ConnectButtonListener implements View.OnClickListener {

    final OpcUaConnection owner;
    final int direction;
    final Button connectButton;

    ConnectButtonListener(OpcUaConnection owner, int direction, Button connectButton) {
        this.owner = owner;
        this.direction = direction;
        this.connectButton = connectButton;
    }

    @Override
    public void onClick(View v) {
        // Set before apply and cleared only when the settings are refused.
        owner.testRunning = true;
        // Only CAN_NOT stops the test. WITHOUT_CHANGES and WHITH_CHANGES both go on, so a test can
        // run on settings that were already saved.
        if (owner.getListener(direction).apply(direction) == ChangeState.CAN_NOT) {
            owner.testRunning = false;
            return;
        }
        // The list is emptied before the worker is messaged, so when the worker receives the
        // message the list holds no URLs from an earlier run.
        owner.endpointUrls.clear();
        connectButton.setEnabled(false);

        Message m = new Message();
        m.what = 25;
        owner.workerThread.handler.sendMessage(m);
        WaitDialog.showInstance(owner.application.getPropsActivity(), 300);
    }
}
