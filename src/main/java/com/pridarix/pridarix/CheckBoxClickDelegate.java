/*
 * Forwards a click on another view to the check box through performClick, so the box toggles and
 * runs its own listeners as if tapped directly.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickDelegate implements View.OnClickListener {
    final ResizableControlView owner;
    final CheckBox checkBox;

    CheckBoxClickDelegate(ResizableControlView owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.performClick();
    }
}
