package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

// Text changed for each text field in Props activity
class PropsTextChangeWatcher implements ChangeNotifier {

  final EditText hslField;
  final EditText slField;
  final EditText ssField;

  final EditText startIdField;
  final EditText endIdField;
  final EditText holdField;
  final EditText maxField;

  final CheckBox boundsCheckBox;
  final Button saveButton;

  final DeviceSettings outer;

  PropsTextChangeWatcher(DeviceSettings outer, EditText hslField, EditText slField, EditText ssField,
      EditText startIdField, EditText endIdField, EditText holdField, EditText maxField,
      CheckBox boundsCheckBox, Button saveButton) {
    this.outer = outer;
    this.hslField = hslField;
    this.slField = slField;
    this.ssField = ssField;
    this.startIdField = startIdField;
    this.endIdField = endIdField;
    this.holdField = holdField;
    this.maxField = maxField;
    this.boundsCheckBox = boundsCheckBox;
    this.saveButton = saveButton;
  }

  @Override
  public void markSaved() {

    // The baseline is kept in hslField's tag. markSaved must run before the first checkChanged.
    hslField.setTag(currentValue());

    saveButton.setEnabled(false);
  }

  /**
   * Each value is followed by a line break, and the checkbox comes last as "1" or "0". Fields "5",
   * "10", "3" and the rest empty, checked, give "5\n10\n3\n\n\n\n\n1".
   */
  public String currentValue() {

    StringBuilder sb = new StringBuilder();

    sb.append(hslField.getText().toString()).append('\n');
    sb.append(slField.getText().toString()).append('\n');
    sb.append(ssField.getText().toString()).append('\n');

    sb.append(startIdField.getText().toString()).append('\n');
    sb.append(endIdField.getText().toString()).append('\n');
    sb.append(holdField.getText().toString()).append('\n');
    sb.append(maxField.getText().toString()).append('\n');
    sb.append(boundsCheckBox.isChecked() ? "1" : "0");

    return sb.toString();
  }

  @Override
  public void checkChanged() {

    // Save is enabled only while the fields differ from the baseline. Undoing an edit disables it
    // again.
    saveButton.setEnabled(!hslField.getTag().equals(currentValue()));
  }
}
