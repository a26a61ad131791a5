/*
 * Undo handler for a connection editor. It copies the owner's stored connection name, address,
 * port text, hide flag and subtitle back into the five widgets, then disables the button. The
 * field names follow position only: valueField shows the address, extraField the port text and
 * noteField the subtitle.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class ResetFieldsClickListener4 implements View.OnClickListener {

    final EipmlConnection owner;

    final EditText nameField;

    final EditText valueField;

    final EditText extraField;

    final CheckBox checkBox;

    final EditText noteField;

    final Button button;

    ResetFieldsClickListener4(EipmlConnection someActivityInteraction, EditText someEditText, EditText someEditText2, EditText someEditText3, CheckBox someCheckBox, EditText someEditText4, Button someButton) {
        this.owner = someActivityInteraction;
        this.nameField = someEditText;
        this.valueField = someEditText2;
        this.extraField = someEditText3;
        this.checkBox = someCheckBox;
        this.noteField = someEditText4;
        this.button = someButton;
    }

    @Override
    public void onClick(View view) {
        this.nameField.setText(this.owner.editConnName);
        this.valueField.setText(this.owner.editAddress);
        this.extraField.setText(this.owner.editPortText);
        this.checkBox.setChecked(this.owner.editConnHide);
        this.noteField.setText(this.owner.subtitle);
        // Disabled after the widgets are refilled, since there is no edit left to undo.
        this.button.setEnabled(false);
    }
}
