package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickForwarder implements View.OnClickListener {

    final SettingsControl owner;

    final CheckBox checkBox;

    CheckBoxClickForwarder(SettingsControl aTabInteraction, CheckBox aCheckBox) {
        this.owner = aTabInteraction;
        this.checkBox = aCheckBox;
    }

    @Override
    public void onClick(View view) {
        // A click anywhere on the row is passed to the checkbox, so it toggles and fires its own
        // listeners.
        checkBox.performClick();
    }
}
