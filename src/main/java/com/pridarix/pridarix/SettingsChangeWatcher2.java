/*
 * Enables the apply button of a connection editor only while the fields differ from the values
 * held in EipmlConnection.
 */
package com.pridarix.pridarix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class SettingsChangeWatcher2 implements TextWatcher {
    final EipmlConnection owner;

    final Button applyButton;

    final EditText field1;

    final EditText field2;

    final EditText field3;

    final CheckBox checkBox;

    final EditText field4;

    SettingsChangeWatcher2(EipmlConnection settings, Button apply, EditText text1,
                           EditText text2, EditText text3, CheckBox check,
                           EditText text4) {
        owner = settings;
        applyButton = apply;
        field1 = text1;
        field2 = text2;
        field3 = text3;
        checkBox = check;
        field4 = text4;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both sides are joined in the same order and compared as one string: name, address, port,
        // hide flag as 1 or 0, subtitle. With every field unchanged the strings match and the
        // button is disabled.
        applyButton.setEnabled(!(owner.editConnName + owner.editAddress + owner.editPortText + (owner.editConnHide ? "1" : "0") + owner.subtitle)
                .equals(field1.getText().toString() +
                        field2.getText().toString() +
                        field3.getText().toString() +
                        (!checkBox.isChecked() ? "0" : "1") +
                        field4.getText().toString()));
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Enables the button during each edit. afterTextChanged, which TextWatcher calls after
        // onTextChanged, then settles the final state.
        applyButton.setEnabled(true);
    }
}
