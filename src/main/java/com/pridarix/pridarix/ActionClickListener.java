package com.pridarix.pridarix;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import dialog.Scheduler;
import result.ResultCode;

class ActionClickListener implements View.OnClickListener {
    final ModbusConnectionControl owner;
    final int index;
    final Button button;

    @Override
    public void onClick(View v) {
        // CAN_NOT leaves the button enabled so the user can correct the input.
        if (owner.getGroupValidator(index).applyChanges(index) == ResultCode.CAN_NOT)
            return;

        owner.changesApplied = true;

        button.setEnabled(false);
        Message message = new Message();
        // Message 25 goes to the connection's message thread once the changes are applied.
        message.what = 25;
        owner.messageThread.handler.sendMessage(message);
        Scheduler.showInstance(owner.application.getPropsActivity(), 300);
    }

    ActionClickListener(ModbusConnectionControl owner, int index, Button button) {
        this.owner = owner;
        this.index = index;
        this.button = button;
    }
}
