/*
 * Click handler that forwards a click on another view to the checkbox, so that view toggles the
 * box as a tap on it would.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener5 implements View.OnClickListener {

    final EipConnection owner;

    final CheckBox checkBox;

    CheckBoxClickListener5(EipConnection aInstance, CheckBox aCheckBox) {
        owner = aInstance;
        checkBox = aCheckBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.performClick();
    }
}
