/*
 * Apply step for the panel's default settings. It turns the three radio buttons into a
 * write-action code and saves the settings, and resets the stored alert mask when the check box is
 * ticked. Nothing happens while the apply button is disabled.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.changes.ChangeState;

class PropGroupModeListener implements ApplyCallback {
    final DefaultPanelSettings owner;

    final Button applyButton;

    final RadioButton radioRead;

    final RadioButton radioWrite;

    final RadioButton radioToggle;

    final CheckBox hideAlertBox;

    final ChangeNotifier saver;

    PropGroupModeListener(DefaultPanelSettings defaultPanelSettings, Button button, RadioButton radioButton,
                          RadioButton radioButton2, RadioButton radioButton3, CheckBox checkBox,
                          ChangeNotifier changeListener) {
        owner = defaultPanelSettings;
        applyButton = button;
        radioRead = radioButton;
        radioWrite = radioButton2;
        radioToggle = radioButton3;
        hideAlertBox = checkBox;
        saver = changeListener;
    }

    @Override
    public ChangeState apply(int i) {
        if (!applyButton.isEnabled())
            return ChangeState.WITHOUT_CHANGES;
        // Read, write and toggle map to codes 1, 2 and 3. With none of them checked, the write
        // action is left as it was, but the settings are still saved.
        if (radioRead.isChecked())
            MainActivity.setWriteAction(1);
        else if (radioWrite.isChecked())
            MainActivity.setWriteAction(2);
        else if (radioToggle.isChecked())
            MainActivity.setWriteAction(3);

        MainActivity.saveSettings();

        // Overwrites hidemask in the HIDEALERT store with 0, and commit persists it. Leaving the
        // box unticked keeps the stored mask.
        if (hideAlertBox.isChecked()) {
            PrefEditor ease = PrefStore.open("HIDEALERT").edit();
            ease.saveLong("hidemask", 0L);
            ease.commit();
        }

        saver.markSaved();
        owner.setLastPropGroupEdited(i);

        return ChangeState.WHITH_CHANGES;
    }
}
