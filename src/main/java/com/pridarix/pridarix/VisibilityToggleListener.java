/*
 * Shows or hides an alarm section when its checkbox toggles, then asks the change tracker to
 * recheck for unsaved edits.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AddStateClickListener2 listener;
    final RelativeLayout alarmLayout;

    VisibilityToggleListener(AddStateClickListener2 addStateClickListener, RelativeLayout relativeLayout) {
        this.listener = addStateClickListener;
        this.alarmLayout = relativeLayout;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The keyboard is hidden before the layout toggles.
        this.listener.dialog.application.getPropsActivity().hideKeyboard();
        // The values 0 and 8 are View.VISIBLE and View.GONE, so an unchecked box removes the
        // section from layout.
        this.alarmLayout.setVisibility(isChecked ? 0 : 8);
        // The toggle changes the checkbox state that the tracker's snapshot may include, so it is
        // rechecked here.
        this.listener.updater.checkChanged();
    }
}
