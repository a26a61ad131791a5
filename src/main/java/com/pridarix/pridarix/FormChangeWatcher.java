/*
 * Watches the text fields of a connection form and keeps its update button enabled only while the
 * form differs from the connection's saved values. It concatenates the saved fields and the
 * on-screen fields in the same order and compares the two strings. Checkboxes are encoded as "1"
 * or "0".
 */
package com.pridarix.pridarix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class FormChangeWatcher implements TextWatcher {
    final ModbusConnectionControl control;
    final Button btnUpdate;
    final EditText inpName;
    final EditText inpAddress;
    final EditText inpPort;
    final CheckBox chkSwapWords;
    final CheckBox chkSwapBytes;
    final CheckBox chkConnHide;
    final EditText inpNote;

    FormChangeWatcher(ModbusConnectionControl modbusConnectionControl, Button button, EditText editText, EditText editText2, EditText editText3, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, EditText editText4) {
        this.control = modbusConnectionControl;
        this.btnUpdate = button;
        this.inpName = editText;
        this.inpAddress = editText2;
        this.inpPort = editText3;
        this.chkSwapWords = checkBox;
        this.chkSwapBytes = checkBox2;
        this.chkConnHide = checkBox3;
        this.inpNote = editText4;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The button is enabled on every edit. The afterTextChanged callback, which TextWatcher
        // calls next, then decides the final state.
        this.btnUpdate.setEnabled(true);
    }

    // Enables the update button only while the form differs from the saved values
    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        // The saved subtitle stands in the same position as the note field in the current-value
        // string, so a difference in either is caught.
        String saved = new StringBuilder().append(this.control.savedName).append(this.control.savedAddress)
                .append(this.control.savedPort)
                .append(this.control.savedSwapWords ? "1" : "0").append(this.control.savedSwapBytes ? "1" : "0")
                .append(this.control.savedConnHide ? "1" : "0").append(this.control.subtitle).toString();
        String current = new StringBuilder().append(this.inpName.getText().toString())
                .append(this.inpAddress.getText().toString()).append(this.inpPort.getText().toString())
                .append(this.chkSwapWords.isChecked() ? "1" : "0").append(this.chkSwapBytes.isChecked() ? "1" : "0")
                .append(this.chkConnHide.isChecked() ? "1" : "0").append(this.inpNote.getText().toString()).toString();
        // Typing a character and deleting it again makes the strings equal once more, which
        // disables the button.
        this.btnUpdate.setEnabled(!saved.equals(current));
    }
}
