/*
 * Passes a click from another view on to the check box with performClick, which toggles it and
 * fires its own click listeners.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickForwarder2 implements View.OnClickListener {
    final DefaultPanelSettings owner;
    final CheckBox checkBox;

    CheckBoxClickForwarder2(DefaultPanelSettings owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.performClick();
    }
}
