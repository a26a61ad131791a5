/*
 * Forwards a click on the view this listener is attached to into a simulated click on the stored
 * check box, which toggles it and fires the box's own listeners.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
    final DeviceSettings row;
    final CheckBox checkBox;

    CheckBoxClickListener(DeviceSettings row1, CheckBox checkBox1){
        this.row = row1;
        this.checkBox = checkBox1;
    }

    @Override
    public void onClick(View view){
        checkBox.performClick();
    }
}
