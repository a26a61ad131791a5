/*
 * Check-state listener that ignores which button changed and its new value; it just calls
 * checkChanged on the shared ChangeNotifier, which does the comparison.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final OpcUaConnection group;
    final ChangeNotifier listener;

    CheckedChangeListener(OpcUaConnection group1, ChangeNotifier listener1){
        this.group = group1;
        this.listener = listener1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.checkChanged();
    }

}
