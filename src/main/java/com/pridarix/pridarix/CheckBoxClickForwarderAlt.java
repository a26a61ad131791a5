/*
 * Routes a click on the view it is set on to a checkbox via performClick, which toggles the box
 * and runs the box's own click and change listeners.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickForwarderAlt implements View.OnClickListener {

    final PropGroupsEditor owner;

    final CheckBox checkBox;

    CheckBoxClickForwarderAlt(PropGroupsEditor aFragmentAction, CheckBox aCheckBox) {
        this.owner = aFragmentAction;
        this.checkBox = aCheckBox;
    }

    @Override
    public void onClick(View view) {
        this.checkBox.performClick();
    }
}
