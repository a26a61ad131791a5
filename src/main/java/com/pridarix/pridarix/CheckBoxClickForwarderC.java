/*
 * Makes the view it is attached to toggle a checkbox: each click calls performClick on the box, so
 * its state flips and its listeners run as for a direct tap.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickForwarderC implements View.OnClickListener {

    final ModbusConnectionControl owner;

    final CheckBox checkBox;

    CheckBoxClickForwarderC(ModbusConnectionControl aTabInteraction, CheckBox aCheckBox) {
        this.owner = aTabInteraction;
        this.checkBox = aCheckBox;
    }

    @Override
    public void onClick(View view) {
        this.checkBox.performClick();
    }
}
