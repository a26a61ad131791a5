/*
 * Keeps the save button of an S7ConnectionControl form in step with whether the form text differs
 * from the owner's stored values. Each text edit first enables the button in onTextChanged, and
 * afterTextChanged then sets its final state by comparing the values.
 */
package com.pridarix.pridarix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class SettingsChangeWatcher
                        implements TextWatcher {
                    final S7ConnectionControl owner;
                    final Button saveButton;
                    final EditText nameField;
                    final EditText valueField;
                    final EditText portField;
                    final EditText timeoutField;
                    final EditText hostField;
                    final CheckBox flagBox;
                    final EditText extraField;

                    SettingsChangeWatcher(S7ConnectionControl owner, Button saveButton, EditText nameField,
                            EditText valueField, EditText portField, EditText timeoutField, EditText hostField,
                            CheckBox flagBox, EditText extraField) {
                        this.owner = owner;
                        this.saveButton = saveButton;
                        this.nameField = nameField;
                        this.valueField = valueField;
                        this.portField = portField;
                        this.timeoutField = timeoutField;
                        this.hostField = hostField;
                        this.flagBox = flagBox;
                        this.extraField = extraField;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Do nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only provisional; afterTextChanged below sets the final state for the
                        // same edit.
                        saveButton.setEnabled(true);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Joins the stored values and the field texts into two strings, with the
                        // flag written as "1" or "0" on both sides, and disables saving when the
                        // two are equal. If the owner holds name "A", port "102" and so on, and
                        // the fields show the same text with the box in the same state, both
                        // strings match and the button is disabled; any differing character
                        // enables it. flagBox is only read here.
                        saveButton.setEnabled(!(
                                owner. editConnName +
                                        owner. editAddress +
                                        owner. editTcpPort +
                                        owner. editRack +
                                        owner. editSlot +
                                        (owner.editConnHide ? "1" : "0") +
                                        owner. subtitle)
                                .equals(nameField.getText().toString() + valueField.getText().toString() +
                                        portField.getText().toString() + timeoutField.getText().toString() +
                                        hostField.getText().toString() + (!flagBox.isChecked() ? "0" : "1") +
                                        extraField.getText().toString()));
                    }
                }
