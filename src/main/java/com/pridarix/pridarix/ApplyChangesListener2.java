package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.changes.ChangeState;

/**
 * Copies the edited caption and value to write into the write-text control when its undo button
 * is enabled. The value is checked against the data type only when it is written.
 */
class ApplyChangesListener2 implements ApplyCallback {
    final WriteTextControl owner;
    final Button button;
    final EditText inpText;
    final EditText inpValue;
    final Activity activity;
    final View view;
    final ChangeNotifier tracker;

    ApplyChangesListener2(WriteTextControl owner, Button button, EditText inpText, EditText inpValue, Activity activity, View view, ChangeNotifier tracker) {
        this.owner = owner;
        this.button = button;
        this.inpText = inpText;
        this.inpValue = inpValue;
        this.activity = activity;
        this.view = view;
        this.tracker = tracker;
    }

    @Override
    public ChangeState apply(int propGroup) {
        if (!button.isEnabled())
            return ChangeState.WITHOUT_CHANGES;
        owner.setText(inpText.getText().toString());
        owner.writeValue = inpValue.getText().toString();
        owner.invalidate();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        tracker.markSaved();
        owner.setLastPropGroupEdited(propGroup);
        return ChangeState.WHITH_CHANGES;
    }
}
