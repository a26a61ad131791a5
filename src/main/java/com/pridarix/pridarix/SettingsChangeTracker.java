/*
 * Keeps the settings save button enabled only while three radio buttons and a check box differ
 * from the snapshot that markSaved stores in the first radio button's tag.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

class SettingsChangeTracker implements ChangeNotifier {
    final DefaultPanelSettings owner;
    final RadioButton radio1;
    final RadioButton radio2;
    final RadioButton radio3;
    final CheckBox checkBox;
    final Button saveButton;

    SettingsChangeTracker(DefaultPanelSettings defaultPanelSettings, RadioButton radioButton, RadioButton radioButton2, RadioButton radioButton3, CheckBox checkBox1, Button button) {
        owner = defaultPanelSettings;
        radio1 = radioButton;
        radio2 = radioButton2;
        radio3 = radioButton3;
        checkBox = checkBox1;
        saveButton = button;
    }

    @Override
    public void checkChanged() {
        // markSaved must have set the tag before this runs, or getTag() returns null.
        saveButton.setEnabled(!radio1.getTag().equals(currentState()));
    }

    @Override
    public void markSaved() {
        radio1.setTag(currentState());
        saveButton.setEnabled(false);
    }

    public String currentState() {
        // The empty string makes the first + a string concatenation, so the result reads like
        // "truefalsefalsetrue". Adding two booleans without it would not compile.
        return radio1.isChecked() + "" + radio2.isChecked() + radio3.isChecked() + checkBox.isChecked();
    }

}
