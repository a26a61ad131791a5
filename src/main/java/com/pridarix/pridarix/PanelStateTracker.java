/*
 * Tracks unsaved edits on a state-list settings screen by comparing text snapshots. A snapshot
 * covers every state row in the controls layout plus a note and two checkboxes. markSaved stores
 * the current snapshot as the undo button's tag and disables the save button. checkChanged enables
 * the save button whenever the live snapshot differs from that tag. markSaved must run before the
 * first checkChanged, since checkChanged calls equals on the tag.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

class PanelStateTracker implements ChangeNotifier {
    final TextStatesView settingsScreen;
    final View ctrlsLayout;
    final CheckBox dirtyCounter;
    final CheckBox hideState;
    final EditText inpNote;
    final Button saveButton;
    final Button undoButton;

    PanelStateTracker(TextStatesView propsActivity, View ctrlsLayout, EditText inpNote, CheckBox dirtyCounter, CheckBox hideState, Button saveButton, Button undoButton) {
        this.settingsScreen = propsActivity;
        this.ctrlsLayout = ctrlsLayout;
        this.inpNote = inpNote;
        this.dirtyCounter = dirtyCounter;
        this.hideState = hideState;
        this.saveButton = saveButton;
        this.undoButton = undoButton;
    }

    @Override // ChangeNotifier
    public void checkChanged() {
        // The undo button's tag serves as storage for the last saved snapshot.
        this.saveButton.setEnabled(!this.undoButton.getTag().equals(currentState()));
    }

    @Override // ChangeNotifier
    public void markSaved() {
        // Storing the snapshot makes the current form the new baseline for later checks.
        this.undoButton.setTag(currentState());
        this.saveButton.setEnabled(false);
    }

    // Snapshot of all editable values, used to detect unsaved changes
    public String currentState() {
        StringBuilder view = new StringBuilder();
        // ctrlsLayout must be a LinearLayout whose children are state rows.
        for (int i = 0; i < ((LinearLayout) this.ctrlsLayout).getChildCount(); i++) {
            View alarmLayout = ((LinearLayout) this.ctrlsLayout).getChildAt(i);
            EditText buttonName = (EditText) alarmLayout.findViewById(R.id.inpStateText);
            EditText buttonValue = (EditText) alarmLayout.findViewById(R.id.inpStateValue);
            CheckBox stateIsAlarm = (CheckBox) alarmLayout.findViewById(R.id.chkIsAlarm);
            EditText alarmNote = (EditText) alarmLayout.findViewById(R.id.inpAlarmMessage);
            RadioButton stateIsEq = (RadioButton) alarmLayout.findViewById(R.id.rdConditionEqual);
            RadioButton stateIsGr = (RadioButton) alarmLayout.findViewById(R.id.rdConditionGreater);
            RadioButton stateIsLs = (RadioButton) alarmLayout.findViewById(R.id.rdConditionLess);
            // Rows without a name or value field are skipped. Rows that have both are expected to
            // also hold the alarm message, alarm checkbox and the three condition radio buttons.
            if (buttonName != null && buttonValue != null) {
                // Name and value are separated by newlines. Booleans are appended as "true" or
                // "false".
                view.append(buttonName.getText().toString()).append('\n');
                view.append(buttonValue.getText().toString()).append('\n');
                view.append(alarmNote.getText().toString());
                view.append(stateIsAlarm.isChecked());
                view.append(stateIsEq.isChecked());
                view.append(stateIsGr.isChecked());
                view.append(stateIsLs.isChecked());
            }
        }
        // The note and the two checkboxes are appended after all rows, so they count as changes
        // too.
        return view.append(this.inpNote.getText().toString()).append(this.dirtyCounter.isChecked()).append(this.hideState.isChecked()).toString();
    }
}
