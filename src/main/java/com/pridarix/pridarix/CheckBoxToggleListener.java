/*
 * Any click on the view holding this listener is passed on as a performClick on cb. This toggles
 * the checkbox and runs its own click and checked-change listeners.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxToggleListener implements View.OnClickListener {

    final EipmlConnection owner;
    final CheckBox cb;

    CheckBoxToggleListener(EipmlConnection owner,
                           CheckBox cb) {
        this.owner = owner;
        this.cb = cb;
    }

    @Override
    public void onClick(View v) {
        cb.performClick();
    }
}
