/*
 * Relays each checked-state change to the ChangeNotifier's checkChanged without looking at the new
 * state.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier owner;
    final ResizableControlView instance;

    SwitchCheckListener(ResizableControlView parent, ChangeNotifier listener) {
        instance = parent;
        owner = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.checkChanged();
    }
}
