/*
 * Forwards a click from whatever view it is attached to onto the held checkbox via performClick,
 * so tapping a label toggles the box and fires the box's own listeners.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickProxy5 implements View.OnClickListener {
    final OpcUaConnection owner;
    final CheckBox checkBox;
    CheckBoxClickProxy5(OpcUaConnection connection, CheckBox checkBox) {
        owner = connection;
        this.checkBox = checkBox;
    }
    public void onClick(View view) {
        checkBox.performClick();
    }
}
