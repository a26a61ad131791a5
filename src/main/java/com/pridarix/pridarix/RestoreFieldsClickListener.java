package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Undo of the write-text group: puts the control's caption and value to write back into the
 * fields and disables the undo button.
 */
class RestoreFieldsClickListener implements View.OnClickListener {
    final WriteTextControl owner;
    final EditText inpText;
    final EditText inpValue;
    final Button button;

    RestoreFieldsClickListener(WriteTextControl owner, EditText inpText, EditText inpValue, Button button) {
        this.owner = owner;
        this.inpText = inpText;
        this.inpValue = inpValue;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        inpText.setText(owner.getText());
        inpValue.setText(owner.writeValue);
        button.setEnabled(false);
    }
}
