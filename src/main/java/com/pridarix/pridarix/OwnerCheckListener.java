package com.pridarix.pridarix;

import android.widget.CompoundButton;

class OwnerCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CheckBoxOwner instance;
    final ChangeListener stateNotifier;

    /**
     * Every check state change, on or off, notifies the listener.
     */
    OwnerCheckListener(CheckBoxOwner parent, ChangeListener listener) {
        instance = parent;
        stateNotifier = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        stateNotifier.notifyChanged();
    }
}
