/*
 * Turns a click on any view it is attached to into a click on the given check box, so that box
 * toggles and its own listeners run.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickProxy2 implements View.OnClickListener {
    final CheckBox checkBox;
    final S7ConnectionControl owner;

    CheckBoxClickProxy2(S7ConnectionControl settingsState, CheckBox checkBox) {
        owner = settingsState;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.performClick();
    }
}
