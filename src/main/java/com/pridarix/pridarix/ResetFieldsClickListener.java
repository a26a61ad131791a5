/*
 * Reset handler for the connection editor. It copies the stored values from EipConnection back
 * into the name, address, port, password and slot fields and both checkboxes. It then disables
 * Apply, since the form again matches what is stored.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Listener that restores the fields to the stored values.
 */
class ResetFieldsClickListener implements View.OnClickListener {

  final EipConnection panelSettings;
  final EditText passwordField;
  final EditText addressField;
  final EditText nameField;
  final EditText portField;
  final EditText slotField;
  final Button applyButton;
  final RelativeLayout detailsLayout;
  final CheckBox hideCheckBox;
  final CheckBox micro800CheckBox;

  ResetFieldsClickListener(EipConnection panelSettings, EditText nameField,
      EditText addressField, EditText portField, CheckBox hideCheckBox, EditText passwordField,
      CheckBox micro800CheckBox, EditText slotField, RelativeLayout details, Button applyBtn) {
    this.panelSettings = panelSettings;
    this.passwordField = passwordField;
    this.addressField = addressField;
    this.nameField = nameField;
    this.portField = portField;
    this.slotField = slotField;
    this.micro800CheckBox = micro800CheckBox;
    this.detailsLayout = details;
    this.applyButton = applyBtn;
    this.hideCheckBox = hideCheckBox;
  }

  @Override
  public void onClick(View v) {
    // Restore the fields to the stored values
    nameField.setText(panelSettings.editedName);
    addressField.setText(panelSettings.editedAddress);
    portField.setText(panelSettings.editedPort);
    hideCheckBox.setChecked(panelSettings.editedConnHide);
    // The password field takes its value from subtitle.
    passwordField.setText(panelSettings.subtitle);
    micro800CheckBox.setChecked(panelSettings.editedMicro800);
    slotField.setText(panelSettings.editedSlot);
    // A checked Micro800 box hides the details layout, matching the restored checkbox state.
    detailsLayout.setVisibility(panelSettings.editedMicro800 ? View.GONE : View.VISIBLE);

    // Disabled because every field now holds the stored value.
    applyButton.setEnabled(false);
  }
}
