/*
 * Check-state listener that ignores the button and its new state and only calls checkChanged on
 * the shared ChangeNotifier, leaving the comparison to it.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {

    final TextStatesView panel;
    final ChangeNotifier listener;

    ToggleChangeListener(TextStatesView panel1, ChangeNotifier listener1){
        this.panel = panel1;
        this.listener = listener1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.checkChanged();
    }
}
