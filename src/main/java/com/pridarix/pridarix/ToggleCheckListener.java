/*
 * Checked-change listener that ignores the new state and asks the change notifier to check the
 * form again, so a toggle counts as an edit.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AppState owner;

    final ChangeNotifier listener;

    ToggleCheckListener(AppState aInstance, ChangeNotifier aListener) {
        owner = aInstance;
        listener = aListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        listener.checkChanged();
    }
}
