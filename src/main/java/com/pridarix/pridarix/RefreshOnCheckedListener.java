package com.pridarix.pridarix;

import android.widget.CompoundButton;

/**
 * Refreshes on every check change, in either direction.
 */
class RefreshOnCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final OptionsProps owner;
        final PropsRefresher refresher;

        RefreshOnCheckedListener(OptionsProps owner, PropsRefresher refresher) {
            this.owner = owner;
            this.refresher = refresher;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            refresher.onRefresh();
        }

}
