package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Undo of the expert password page: reloads the stored password and the keep-expert flag.
 */
class ResetFieldsClickListener5 implements View.OnClickListener {
    final DefaultPanelSettings settings;
    final EditText passField;
    final EditText passField2;
    final CheckBox keepExpertBox;
    final Button undoButton;

    ResetFieldsClickListener5(DefaultPanelSettings settings, EditText passField, EditText passField2,
                              CheckBox keepExpertBox, Button undoButton) {
        this.settings = settings;
        this.passField = passField;
        this.passField2 = passField2;
        this.keepExpertBox = keepExpertBox;
        this.undoButton = undoButton;
    }

    @Override
    public void onClick(View v) {
        passField.setText(MainActivity.getExpertPassword());
        passField2.setText(MainActivity.getExpertPassword());
        keepExpertBox.setChecked(MainActivity.isKeepExpert());
        undoButton.setEnabled(false);
    }
}
