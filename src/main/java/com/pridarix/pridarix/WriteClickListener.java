/*
 * Apply handler for one settings group. It asks the group's listener at this index to apply, and
 * unless the answer is CAN_NOT it sets the owner's enabled flag and disables the button. It then
 * posts message 25 to the owner's worker thread and shows a wait dialog.
 */
package com.pridarix.pridarix;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import app.changes.ChangeState;
import app.dialog.WaitDialog;

class WriteClickListener implements View.OnClickListener {

    final S7ConnectionControl owner;

    final int index;

    final Button button;

    WriteClickListener(S7ConnectionControl aControlSettings, int anInt, Button aButton) {
        this.owner = aControlSettings;
        this.index = anInt;
        this.button = aButton;
    }

    @Override
    public void onClick(View view) {
        // Any apply result other than CAN_NOT counts as success.
        boolean canWrite = (this.owner.getListener(this.index).apply(this.index) != ChangeState.CAN_NOT);

        if (canWrite) {
            // This listener only sets enabled and disables the button; neither is undone here.
            this.owner.enabled = true;

            this.button.setEnabled(false);

            Message aMsg = new Message();
            aMsg.what = 25;
            this.owner.workerThread.handler.sendMessage(aMsg);

            WaitDialog.showInstance(this.owner.application.getPropsActivity(), 300);
        }
    }
}
