/*
 * Lets a checkbox in an image-states property group report edits: each change only asks the
 * notifier to check again and leaves the panel untouched.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class RefreshCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ImageStatesControl panel;
    final ChangeNotifier refresher;

    RefreshCheckListener(ImageStatesControl panel, ChangeNotifier refresher) {
        this.panel = panel;
        this.refresher = refresher;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.refresher.checkChanged();
    }
}
