/*
 * Any change to a checkbox in the chart's property group only asks the change notifier to check
 * again for edits; the chart is not touched here.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class ChartToggleListener implements CompoundButton.OnCheckedChangeListener {
    final PropGroupsEditor chart;
    final ChangeNotifier refresher;

    ChartToggleListener(PropGroupsEditor chart, ChangeNotifier refresher) {
        this.chart = chart;
        this.refresher = refresher;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        this.refresher.checkChanged();
    }
}
