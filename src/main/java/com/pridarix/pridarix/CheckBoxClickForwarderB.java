/*
 * Lets a click on another view act as a click on the checkbox: performClick toggles it and
 * triggers the listeners registered on the checkbox.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickForwarderB implements View.OnClickListener {

    final ResizableControlView owner;

    final CheckBox checkBox;

    CheckBoxClickForwarderB(ResizableControlView aTabInteraction, CheckBox aCheckBox) {
        this.owner = aTabInteraction;
        this.checkBox = aCheckBox;
    }

    @Override
    public void onClick(View view) {
        this.checkBox.performClick();
    }
}
