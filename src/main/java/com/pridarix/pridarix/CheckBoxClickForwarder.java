/*
 * Forwards a click on whatever view it is attached to, such as a label or row, to a checkbox by
 * calling performClick, so the box toggles and its own listeners fire.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickForwarder implements View.OnClickListener {

    final DefaultPanelSettings owner;

    final CheckBox checkBox;

    CheckBoxClickForwarder(DefaultPanelSettings aTabInteraction, CheckBox aCheckBox) {
        this.owner = aTabInteraction;
        this.checkBox = aCheckBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.performClick();
    }
}
