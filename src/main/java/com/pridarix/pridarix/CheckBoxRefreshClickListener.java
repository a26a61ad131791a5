/*
 * Click handler that hides the keyboard, then forwards the click to a check box, toggling it as if
 * the box itself were tapped.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxRefreshClickListener implements View.OnClickListener {
    final TextStatesView owner;
    final CheckBox checkBox;


    @Override
    public void onClick(View viewRef) {
        owner.application.getPropsActivity().hideKeyboard();
        checkBox.performClick();
    }

    CheckBoxRefreshClickListener(TextStatesView parent, CheckBox auto) {
        owner = parent;
        checkBox = auto;
    }
}
