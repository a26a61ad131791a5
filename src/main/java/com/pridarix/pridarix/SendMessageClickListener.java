/*
 * Applies the pending edits of one property group. It then posts a message whose what is 25 to the
 * connection's worker thread and shows a wait dialog.
 */
package com.pridarix.pridarix;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import app.changes.ChangeState;
import app.dialog.WaitDialog;

class SendMessageClickListener implements View.OnClickListener {
    final EipmlConnection list;
    final int position;
    final Button button;

    @Override
    public void onClick(View v) {
        // CAN_NOT means the apply was refused, so nothing is sent; any other result goes on.
        if (list.getListener(position).apply(position) == ChangeState.CAN_NOT) {
            return;
        }

        list.enabled = true;
        // The button stays disabled until other code enables it again, so repeated taps cannot
        // post more messages.
        this.button.setEnabled(false);

        Message message = new Message();

        message.what = 25;
        list.workerThread.handler.sendMessage(message);

        WaitDialog.showInstance(list.application.getPropsActivity(), 300);
    }

    SendMessageClickListener(EipmlConnection list, int position, Button button) {
        this.list = list;
        this.position = position;
        this.button = button;
    }
}
