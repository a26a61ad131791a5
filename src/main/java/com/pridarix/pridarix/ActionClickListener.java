/*
 * Handles a click on a connection control's action button by first asking the listener registered
 * for its index to apply pending edits, then enabling the owner, disabling the button, posting
 * message 25 to the worker thread and showing a wait dialog.
 */
package com.pridarix.pridarix;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import app.dialog.WaitDialog;
import app.changes.ChangeState;

class ActionClickListener implements View.OnClickListener {
    final ModbusConnectionControl owner;
    final int index;
    final Button button;

    @Override
    public void onClick(View v) {
        // A CAN_NOT result stops the click here, so nothing is posted and the button stays usable.
        if (owner.getListener(index).apply(index) == ChangeState.CAN_NOT)
            return;

        owner.enabled = true;

        button.setEnabled(false);
        Message message = new Message();
        message.what = 25;
        owner.workerThread.handler.sendMessage(message);
        WaitDialog.showInstance(owner.application.getPropsActivity(), 300);
    }

    ActionClickListener(ModbusConnectionControl owner, int index, Button button) {
        this.owner = owner;
        this.index = index;
        this.button = button;
    }
}
