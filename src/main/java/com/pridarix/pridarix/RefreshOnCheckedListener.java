/*
 * Reacts to any check change by asking the ChangeNotifier to re-check for changes, ignoring which
 * button changed and what its new state is.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class RefreshOnCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final RefreshController owner;
        final ChangeNotifier refresher;

        RefreshOnCheckedListener(RefreshController owner, ChangeNotifier refresher) {
            this.owner = owner;
            this.refresher = refresher;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            refresher.checkChanged();
        }

}
