/*
 * Forwards a click on another view to the given check box after hiding the soft keyboard, so that
 * view toggles the box as a tap on the box would.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener3 implements View.OnClickListener {
    final ImageStatesControl owner;

    final CheckBox checkBox;

    CheckBoxClickListener3(ImageStatesControl updater, CheckBox checkBox) {
        owner = updater;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        owner.application.getPropsActivity().hideKeyboard();
        checkBox.performClick();
    }
}
