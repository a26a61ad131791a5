package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * SettingsRowWatcher listens for changes in text field and triggers Save button
 * status update in the control.
 */
class SettingsRowWatcher implements ChangeNotifier {

  final DefaultPanelSettings settingsSource;

  final EditText valueField;
  final EditText labelField;
  final CheckBox checkBox;
  final Button saveButton;

  SettingsRowWatcher(DefaultPanelSettings settingsSource, EditText valueField,
      EditText labelField, CheckBox checkBox, Button saveButton) {
    this.settingsSource = settingsSource;

    this.valueField = valueField;
    this.labelField = labelField;
    this.checkBox = checkBox;
    this.saveButton = saveButton;
  }

  @Override
  public void markSaved() {

    // The baseline is kept in valueField's tag. markSaved must run before the first
    // checkChanged.
    valueField.setTag(currentValue());

    saveButton.setEnabled(false);
  }

  public String currentValue() {

    // Value "5", label "Speed", checked gives "5\nSpeedtrue".
    return valueField.getText().toString() + "\n" +
           labelField.getText().toString() +
           checkBox.isChecked();
  }

  @Override
  public void checkChanged() {

    // Save is enabled only while the row differs from the baseline.
    saveButton.setEnabled(!valueField.getTag().equals(currentValue()));
  }
}
