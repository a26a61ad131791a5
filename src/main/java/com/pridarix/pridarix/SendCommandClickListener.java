/*
 * Click handler that calls apply(index) on the connection's listener for this index and stops
 * there if the result is CAN_NOT. Otherwise it marks the connection enabled, disables the button,
 * posts a what-25 message to the worker thread's handler and shows a wait dialog over the props
 * activity.
 */
package com.pridarix.pridarix;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import app.changes.ChangeState;
import app.dialog.WaitDialog;

class SendCommandClickListener implements View.OnClickListener {
    final EipConnection connection;
    final int index;
    final Button button;

    SendCommandClickListener(EipConnection connection1, int i, Button button1){
        this.connection = connection1;
        this.index = i;
        this.button = button1;
    }

    @Override
    public void onClick(View view){
         if (connection.getListener(index).apply(index) == ChangeState.CAN_NOT)
        {
            return;
        } else
        {
            connection.enabled = true;
            button.setEnabled(false);
            Message msg = new Message();
            msg.what = 25;
            connection.workerThread.handler.sendMessage(msg);
            WaitDialog.showInstance(connection.application.getPropsActivity(), 300);
            return;
        }
    }
}
